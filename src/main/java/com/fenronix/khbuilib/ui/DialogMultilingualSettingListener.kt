package com.fenronix.khbuilib.ui

/**
 * Actions of the multilingual / subtitle settings dialog. from is the dialog's opening source:
 * 1 multilingual subtitles, 2 shorthand, 3 AI translation, 4 subtitle settings.
 */
interface DialogMultilingualSettingListener {
    fun onClickSettingBtn()

    /** start recognising with the saved settings */
    fun start(from: Int)

    /** settings saved, apply them */
    fun setting(from: Int)

    /** stop recognising */
    fun end()
}

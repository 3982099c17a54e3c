package com.fenronix.khbuilib.ui.view.recyclerview.layoutmanager

import android.content.res.Configuration

interface ConfigurationChangedListener {
    fun onConfigurationChanged(newConfig: Configuration)
}

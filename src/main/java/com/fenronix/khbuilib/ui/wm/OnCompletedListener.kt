package com.fenronix.khbuilib.ui.wm

/**
 * Progress of speech recognition and of the work started on its results. A listener overrides
 * the events it handles.
 */
interface OnCompletedListener<T> {
    fun onStartCompleted(taskResult: T) {}

    fun onStopCompleted(taskResult: T) {}

    fun onRecognizing(result: String) {}

    fun onRecognized(result: String) {}

    fun onCompleted() {}

    fun onFailed(description: String?) {}
}

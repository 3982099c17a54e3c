package com.fenronix.khbuilib.network

/**
 * Starts HttpAsync requests that report to the callback set last.
 */
class AsyncControl {
    private var call: NetCallBack? = null

    fun setCall(call: NetCallBack) {
        this.call = call
    }

    /**
     * method GET, POST or anything else for a bitmap download; extras come back with the result,
     * header goes with a POST.
     */
    fun startAsync(method: String, url: String, body: String, extras: HashMap<String, String>, header: HashMap<String, String>) {
        HttpAsync(call).execute(method, url, body, extras, header)
    }
}

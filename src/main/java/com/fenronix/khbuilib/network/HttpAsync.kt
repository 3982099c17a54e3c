/*
 * Runs one GET, POST or bitmap download off the main thread and gives the result to a NetCallBack
 * on the main thread. doInBackground reads the method, URL, body and extras from its arguments and
 * calls HttpGetUtils, HttpPostUtils or HttpBitmapUtils. It records in flag whether a string is
 * expected, and onPostExecute uses flag to pick the callback.
 */
package com.fenronix.khbuilib.network

import android.graphics.Bitmap
import android.os.AsyncTask

class HttpAsync(call: NetCallBack?) : AsyncTask<Any, Void, Any>(){
    var getUtils = HttpGetUtils()
    var postUtils = HttpPostUtils()
    var bitmapUtils = HttpBitmapUtils()
    private val call: NetCallBack?
    private var flag = true
    private var extras: HashMap<String, String>? = null
    private var srcContent: String? = ""

    init{
        this.call = call

    }

    /**
     * Arguments are 0 method, 1 URL, 2 body, 3 extras map, and an optional 4 POST headers used
     * only when exactly five are passed; index 3 is read for every method.
     */
    override fun doInBackground(vararg params: Any): Any? {
        extras = params[3]as HashMap<String, String>
        srcContent = params[2]as String
        return when{
            "GET" ==  params[0] ->{
                flag=true
                getUtils.getStr(params[1] as String)
            }
            "POST" == params[0] ->{
                flag=true
                if (params.size == 5){
                    postUtils.PostStr(params[1]as String,params[2]as String,params[4]as HashMap<String, String>)
                }else{
                    postUtils.PostStr(params[1]as String,params[2]as String,null)
                }
            }
            else ->{
                flag=false
                bitmapUtils.downBitmap(params[1]as String)
            }
        }
    }

    override fun onPostExecute(result: Any?) {
        super.onPostExecute(result)
        if(call == null){
            return
        }
        // A null from any helper, meaning failure, becomes the fixed error message.
        if(result == null){
           call?.error("网络连接出错")
        }else{
            if(flag){
                val str = result as String
                call?.resultStr(extras, str)
            }else{
                val bitmap = result as Bitmap
                call?.resultBitmap(bitmap)
            }
        }
    }
}

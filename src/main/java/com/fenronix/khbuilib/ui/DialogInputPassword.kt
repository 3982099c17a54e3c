/*
 * Asks the user for a password to take over the host role. On confirm, an empty field gives a
 * toast. Otherwise the local user's id is compared with ConfRoom's current host id, and applyHost
 * is sent only when the two differ. Confirm and cancel both dismiss the dialog and clear the
 * password field.
 */
package com.fenronix.khbuilib.ui

import android.graphics.drawable.ColorDrawable
import com.fenronix.media.createLogger
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.fenronix.khbuilib.R
import com.fenronix.media.Logger
import com.fenronix.media.handlers.dcenter.MsgSendTransferStation

/**
 * @ClassName DialogInputPassword
 * @Description 竞争主持人密码输入
 */
class DialogInputPassword : CompatBaseDialogFragment() {

    private var mRootView: View? = null

    private val logger: Logger by lazy { createLogger() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Full width, centered, with wrap-content height. It runs before inflation so the title
     * feature request comes before the content.
     */
    private fun configDialog(){
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)

        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        lp.windowAnimations = R.style.BottomDialogAnimation
        window.attributes = lp
        window.setBackgroundDrawable(ColorDrawable())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configDialog()

        mRootView = inflater.inflate(R.layout.dialog_host_input_password,null)
        //sure
        mRootView?.apply {
            findViewById<TextView>(R.id.mTvSure)?.apply {
                setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // If mEtPassword is not found, the safe call yields null and toString()
                        // turns it into the text "null", which passes the empty check.
                        val password = mRootView?.findViewById<EditText>(R.id.mEtPassword)?.text.toString()
                        if (password.isEmpty()){
                            Toast.makeText(this@DialogInputPassword.context,"密码不能为空",Toast.LENGTH_SHORT).show()
                        }
                        else{
                            // localUser!! throws if ConfRoom has no local user yet.
                            val currentPeerId = ConfRoom.getInstance().localUser!!.id
                            val hostPeerId = ConfRoom.getInstance().currentHostPeerId
                            if ( currentPeerId != hostPeerId )
                                // Sends the role "user", the requester's id, the password and the
                                // id of the host being replaced.
                                MsgSendTransferStation.instance.applyHost("user",currentPeerId,password, hostPeerId)
                            else
                                Toast.makeText(this@DialogInputPassword.context,"您已经是主持人",Toast.LENGTH_SHORT).show()
                        }
                        // Runs on every path, including after the empty-password toast, so the
                        // user must reopen the dialog to try again.
                        dismiss()
                        // Clearing after dismiss() still reaches the field because this fragment
                        // keeps mRootView.
                        mRootView?.apply {
                            findViewById<EditText>(R.id.mEtPassword)?.setText("")
                        }
                    }

                })
            }
        }

        //cancel
        mRootView?.apply {
            findViewById<TextView>(R.id.mTvCancel)?.apply {
                setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                        mRootView?.apply {
                            findViewById<EditText>(R.id.mEtPassword)?.setText("")
                        }
                    }

                })
            }
        }
        return mRootView
    }

}

/*
 * Gives every screen that extends it a fullscreen, title-less window that keeps the display on,
 * plus toast helpers and a picture-in-picture entry. A HomeWatcher is created in onCreate but
 * watches only between onResume and onPause. Home-key events are therefore not tracked while the
 * activity is in the background.
 */
package com.fenronix.khbuilib.ui

import android.app.PictureInPictureParams
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fenronix.khbuilib.utils.HomeWatcher
import com.fenronix.khbuilib.utils.OnHomePressedListener

open class BaseActivity : AppCompatActivity() {

    private var mHomeWatcher: HomeWatcher? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any subclass calls setContentView, which is why it sits directly after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设备常亮不锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置全屏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        mHomeWatcher = HomeWatcher(applicationContext)
        mHomeWatcher?.setOnHomePressedListener(object : OnHomePressedListener {
            override fun onHomeLongPressed() {

            }

            override fun onHomePressed() {

            }

        })
    }

    fun showLongToast(content: String) {
        Toast.makeText(applicationContext, content, Toast.LENGTH_LONG).show()
    }

    fun showShortToast(content: String) {
        Toast.makeText(applicationContext, content, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        mHomeWatcher?.startWatch()
    }

    override fun onPause() {
        super.onPause()
        mHomeWatcher?.stopWatch()
    }

    /**
     * 进入画中画模式
     */
    protected fun enterPicInPic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = PictureInPictureParams.Builder()
            // 10:5 reduces to a 2:1 landscape window; on versions below O the method does nothing.
            val aspectRatio = Rational(10, 5)
            builder.setAspectRatio(aspectRatio)
            enterPictureInPictureMode(builder.build())
        }
    }
}

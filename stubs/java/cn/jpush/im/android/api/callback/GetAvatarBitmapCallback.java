/* Stand-in for the JMessage SDK's GetAvatarBitmapCallback: the result of GroupInfo.getAvatarBitmap. */
package cn.jpush.im.android.api.callback;

import android.graphics.Bitmap;

public abstract class GetAvatarBitmapCallback {
	public abstract void gotResult(int responseCode, String responseMessage, Bitmap avatarBitmap);
}

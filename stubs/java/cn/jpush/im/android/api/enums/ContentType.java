/* Stand-in for the JMessage SDK's ContentType: the kinds of message the replacement server carries. */
package cn.jpush.im.android.api.enums;

public enum ContentType {
	text, image, file
}

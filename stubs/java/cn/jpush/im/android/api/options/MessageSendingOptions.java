/* Stand-in for the JMessage SDK's MessageSendingOptions (the app passes null: default sending). */
package cn.jpush.im.android.api.options;

public class MessageSendingOptions {
}

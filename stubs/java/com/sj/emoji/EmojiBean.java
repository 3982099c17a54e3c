/* Stand-in for XhsEmoticonsKeyboard's EmojiBean: an emoji's image resource and its text. */
package com.sj.emoji;

public class EmojiBean {
	public int icon;
	public String emoji;

	public EmojiBean(int icon, String emoji) {
		this.icon = icon;
		this.emoji = emoji;
	}
}

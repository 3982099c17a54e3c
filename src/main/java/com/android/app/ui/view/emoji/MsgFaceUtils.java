package com.android.app.ui.view.emoji;

import com.jalravel.umsapp.aphone.appid98.R;

/**
 * The chat faces: faceImgs[i] is the picture of the face whose code is faceImgNames[i]. A face
 * travels in message text as its code, e.g. "[微笑]".
 */
public class MsgFaceUtils {

	public static int[] faceImgs = { R.drawable.face_01, R.drawable.face_02, R.drawable.face_03,
			R.drawable.face_04, R.drawable.face_05, R.drawable.face_06, R.drawable.face_07,
			R.drawable.face_08, R.drawable.face_09, R.drawable.face_10, R.drawable.face_11,
			R.drawable.face_12, R.drawable.face_13, R.drawable.face_14, R.drawable.face_15,
			R.drawable.face_16, R.drawable.face_17, R.drawable.face_18, R.drawable.face_19,
			R.drawable.face_20 };

	public static String[] faceImgNames = { "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]",
			"[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]",
			"[惊讶]", "[难过]", "[抓狂]", "[吐]", "[偷笑]", "[愉快]" };

	/** Index of the face with this code, or -1. */
	static int indexOf(String code) {
		for (int i = 0; i < faceImgNames.length && i < faceImgs.length; i++) {
			if (faceImgNames[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}
}

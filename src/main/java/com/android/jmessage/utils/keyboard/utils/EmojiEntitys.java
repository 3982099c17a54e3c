/*
 * Builds a static table of emoji beans once, at class load, pairing each face image with its name
 * by index.
 */
package com.android.jmessage.utils.keyboard.utils;

import com.android.app.ui.view.emoji.MsgFaceUtils;
import com.sj.emoji.EmojiBean;

public class EmojiEntitys {
    public final static EmojiBean[] sEmojiArray;
    static {
        // Uses the shorter of the two arrays, so extra entries in the longer one are dropped.
        int faseSize = MsgFaceUtils.faceImgNames.length;
        if (MsgFaceUtils.faceImgNames.length > MsgFaceUtils.faceImgs.length) {
            faseSize = MsgFaceUtils.faceImgs.length;
        }
        sEmojiArray = new EmojiBean[faseSize];
        for (int i = 0; i < faseSize; i++) {
            sEmojiArray[i] = new EmojiBean(MsgFaceUtils.faceImgs[i], MsgFaceUtils.faceImgNames[i]);
        }
    }
}

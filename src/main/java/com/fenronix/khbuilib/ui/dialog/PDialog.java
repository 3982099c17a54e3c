/*
 * A modal progress dialog that shows an animated spinner and an optional message. The constructor
 * inflates the layout, keeps the spinner's animation and the message view, and sets them as
 * content. show starts the animation before displaying, and dismiss stops it before closing, so it
 * runs only while the dialog is up. setMsg hides the message view for null or empty text.
 */
package com.fenronix.khbuilib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenronix.khbuilib.R;

public class PDialog extends Dialog {

    private AnimationDrawable mSpinner;

    private TextView mMsgTv;


    public PDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch can close it, so only dismiss removes it.
        setCancelable(false);

        final View view = getLayoutInflater().inflate(R.layout.layout_dialog_progress, null);
        ImageView ivProgressSpinner = view.findViewById(R.id.progress_spinner);
        ivProgressSpinner.setImageResource(R.drawable.round_spinner);
        // The cast needs round_spinner to be an animation-list drawable, or it throws a
        // ClassCastException.
        mSpinner = (AnimationDrawable) ivProgressSpinner.getDrawable();


        mMsgTv = view.findViewById(R.id.text_view_message);

        setContentView(view);
    }


    @Override
    public void show() {
        mSpinner.start();
        super.show();
    }

    public void setMsg(String msg) {
        // Null or "" hides the view entirely, so no blank line is left under the spinner.
        if (TextUtils.isEmpty(msg)) {
            mMsgTv.setVisibility(View.GONE);
        } else {
            mMsgTv.setVisibility(View.VISIBLE);
            mMsgTv.setText(msg);
        }

    }

    @Override
    public void dismiss() {
        mSpinner.stop();
        super.dismiss();
    }
}

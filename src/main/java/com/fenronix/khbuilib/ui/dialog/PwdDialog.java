/*
 * A password prompt built on BaseDialog. onCreateView inflates the layout, routes both the cancel
 * and confirm buttons to this class's onClick, and wraps the layout in a FrameLayout.
 * setUiBeforeShow empties the field so an earlier entry is not shown again. Confirm reads the
 * text, dismisses, and then passes the text to the listener set through setListner. Cancel only
 * dismisses and never notifies the listener.
 */
package com.fenronix.khbuilib.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenronix.khbuilib.R;
import com.fenronix.khbuilib.ui.dialog.base.BaseDialog;

public class PwdDialog extends BaseDialog<PwdDialog> implements View.OnClickListener {


    private EditText mPwdEdt;
    /**
     * When null, confirm just closes the dialog and the entered text is dropped.
     */
    private onPassWordConfirm mListener;

    public void setListner(onPassWordConfirm listner) {
        this.mListener = listner;
    }

    public PwdDialog(Context context) {
        super(context, R.style.pwdDialog);
    }

    @Override
    public View onCreateView() {
        // This runs before any content is set, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        View view = getLayoutInflater().inflate(R.layout.layout_pwd_dialog, null);


        TextView cancelTv = view.findViewById(R.id.cancel);
        TextView submitTv = view.findViewById(R.id.confirm);
        mPwdEdt = view.findViewById(R.id.pass_word);

        cancelTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);


        // Inflating with a null parent drops the root's layout params, so the wrapper supplies
        // full width and content height.
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams flll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(view, flll);
        return frameLayout;
    }

    @Override
    public void setUiBeforeShow() {
        mPwdEdt.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.confirm) {
            // The text is read before dismiss and may be empty, since nothing validates it.
            String pwdStr = mPwdEdt.getText().toString();
            dismiss();
            // The listener runs after the dialog is already closing, so it can open another dialog
            // without overlap.
            if (mListener != null) {
                mListener.onConfirm(pwdStr);
            }
        }
    }

    public interface onPassWordConfirm {
        void onConfirm(String password);
    }
}

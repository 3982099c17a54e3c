package com.android.jmessage.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The chat module's alert dialog.
 */
public class IosAlertDialog extends AlertDialog {

    public IosAlertDialog(Context context) {
        super(context);
    }
}

// Stand-in for the loading-dialog library (com.sh.loadingdialog), which no registry serves: a
// small dialog that shows a message while the game page loads.
package com.sh.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class LoadingDialog {
    private final Dialog dialog;
    private final TextView message;

    public LoadingDialog(Context context, String msg) {
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        message = new TextView(context);
        message.setPadding(48, 48, 48, 48);
        message.setText(msg);
        dialog.setContentView(message);
    }

    public void show(String msg) {
        message.setText(msg);
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}

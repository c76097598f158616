/*
 * Shows one app-wide loading dialog, optionally with a message, and keeps it in a single static
 * field. The show overloads all lead to the four-argument form, defaulting to an empty message,
 * cancelable true and no cancel listener. A show call made while a dialog is already showing is
 * ignored, so that dialog keeps its message and listener. dismiss closes the dialog and clears the
 * field.
 */
package com.talvalio.moli602.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvalio.moli602.R;

public class MLoadingDialog {
  private static Dialog mDialog;

  public static void show(Activity activity) {
    show(activity, "");
  }

  public static void show(Activity activity, String msg) {
    show(activity, msg, true);
  }

  public static void show(Activity activity, String msg, DialogInterface.OnCancelListener listener) {
    show(activity, msg, true, listener);
  }

  public static void show(Activity activity, String msg, boolean cancelable) {
    show(activity, msg, cancelable, null);
  }

  public static void show(Activity activity, String msg, boolean cancelable,
      DialogInterface.OnCancelListener onCancelListener) {
    // Only one dialog can be on screen at a time; a second show call has no effect.
    if (mDialog != null && mDialog.isShowing()) {
      return;
    }

    mDialog = new Dialog(activity, R.style.RoundDialogStyle);
    View view = activity.getLayoutInflater().inflate(R.layout.baselib_dialog_progress, null);
    mDialog.setContentView(view);
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.setCancelable(cancelable);
    mDialog.setOnCancelListener(onCancelListener);
    TextView hint = mDialog.findViewById(R.id.tv_msg);
    // An empty or null message keeps whatever text the layout defines.
    if (!TextUtils.isEmpty(msg)) {
      hint.setText(msg);
    }
    mDialog.show();
  }

  public static boolean isShow() {
    return mDialog != null && mDialog.isShowing();
  }

  public static void dismiss() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    // The field is cleared even when the dialog was not showing, so the next show call always
    // builds a fresh dialog.
    mDialog = null;
  }

}

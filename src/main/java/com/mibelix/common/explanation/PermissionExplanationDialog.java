/*
 * Explains why storage and phone-state permissions are wanted, then requests them when the user
 * taps the confirm button. needShow lets the caller decide whether the dialog is needed at all. On
 * API 23 and above, the fragment requests both permissions itself and stays alive but hidden until
 * onRequestPermissionsResult arrives. Below API 23, or once that result comes in, it calls
 * Initialization.agreeProtocol and HeaderUpdater.decreaseLatch and then dismisses. If phone-state
 * access is granted, it also rebuilds the shared Info request header through HttpManager.
 */
package com.mibelix.common.explanation;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelix.common.Initialization;
import com.mibelix.common.http.HttpManager;
import com.mibelix.common.task.HeaderUpdater;
import com.mibelix.common.utils.DpUtils;
import com.mibelix.common.utils.SPUtils;
import com.mibelix.xiaomi.R;

public class PermissionExplanationDialog extends DialogFragment {

    /**
     * This request code ties the permission request to the branch handled in
     * onRequestPermissionsResult.
     */
    private static final int RC = 1;

    public static boolean needShow(Context context) {
        // The check uses this process's own pid and uid. The method returns true when either
        // permission is missing, so storage granted but phone state denied still returns true.
        int writeExternalStoragePermission = context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
        int readPhoneStatePermission = context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid());
        return writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED || readPhoneStatePermission != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ProtocolDialogTheme);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.jz_publication_dialog_permission_explanation, container, false);
        final View llContainer = view.findViewById(R.id.ll_container);
        TextView tvContent = view.findViewById(R.id.tv_content);
        setContent(tvContent);
        dynamicTextViewHeight(tvContent);
        view.findViewById(R.id.tv_i_understand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before either branch runs, so it is stored even if the
                // permission prompt is later interrupted.
                SPUtils.setBoolean(getActivity(), "protocol_is_show_or_not", false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Requesting through the fragment routes the result back to this fragment's
                    // onRequestPermissionsResult. The content is hidden rather than dismissed so
                    // the fragment is still there to receive that result.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, RC);
                    llContainer.setVisibility(View.GONE);
                } else {
                    // Below API 23 these permissions are granted at install, so the dialog
                    // finishes at once with the same two calls the result path makes.
                    Initialization.getInstance().agreeProtocol();
                    HeaderUpdater.getInstance().decreaseLatch();
                    dismissAllowingStateLoss();
                }
            }
        });
        return view;
    }

    private void setContent(TextView textView) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Looks up app_name by name in the host package at runtime. A missing resource gives 0,
        // and the name then falls back to empty.
        int nameResId = getActivity().getResources().getIdentifier("app_name", "string", getActivity().getPackageName());
        String appName = nameResId > 0 ? getString(nameResId) : "";
        String storageExplain = "允许保存图片和资源下载更新等游戏功能，为保证您的正常游戏体验，" + appName + "手游向您申请该权限。";
        String phoneStateExplain = "为方便您召回丢失的账号密码，保障账号安全，我们将会收集您的设备信息。\n保证您的正常游戏体验，" + appName + "手游向您申请该权限。\n您可以在系统设置中关闭授权，但可能影响部分功能的正常使用。\n";
        String content = "存储权限获取说明\n" + storageExplain + "\n设备信息收集说明\n" + phoneStateExplain;
        spannableStringBuilder.append(content);
        // The headings are coloured by computed offsets. The second span starts after the first
        // heading, its newline and storageExplain, and it includes the second heading's leading
        // newline. Because storageExplain contains appName, a three-character app name shifts the
        // second span three characters to the right.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, "存储权限获取说明".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), "存储权限获取说明\n".length() + storageExplain.length(), "存储权限获取说明\n".length() + storageExplain.length() + "\n设备信息收集说明".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod also provides scrolling, which keeps the text readable when its
        // height is fixed below.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    private void dynamicTextViewHeight(TextView textView) {
        // The cast assumes tv_content is a direct child of a LinearLayout in the inflated layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        if (getActivity() != null) {
            // A result of -1 lets the text wrap its content, and 1 caps it at 140dp converted to
            // pixels. Any other value keeps the height set in the layout file.
            switch (DpUtils.compareWidthAndHeight(getActivity())) {
                case -1:
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    break;
                case 1:
                    layoutParams.height = DpUtils.dp2px(getActivity(), 140);
                    break;
            }
            textView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Forwards the result to a static method on the named class when that method exists. A
            // missing class or method, or anything the method throws, is swallowed so that this
            // dialog's own handling still runs.
            Class.forName("com.jz.publication.PublicationSDK").getMethod("onRequestPermissionsResult", int.class,
                    String[].class, int[].class).invoke(null, requestCode, permissions, grantResults);
        } catch (Exception e) {
            // ignore
        }
        if (requestCode == RC) {
            // These calls run whether permissions were granted or denied, so either answer ends
            // the dialog.
            Initialization.getInstance().agreeProtocol();
            HeaderUpdater.getInstance().decreaseLatch();
            boolean phoneStatePermissionGranted;
            int phoneStatePermissionIndex = 0;
            // Finds where READ_PHONE_STATE sits in the returned array. If it is absent, the index
            // stays 0.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    phoneStatePermissionIndex = i;
                }
            }
            // an interrupted request delivers empty result arrays
            phoneStatePermissionGranted = grantResults.length > phoneStatePermissionIndex
                    && grantResults[phoneStatePermissionIndex] == PackageManager.PERMISSION_GRANTED;
            // Suppose the permissions are [WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE] with results
            // [DENIED, GRANTED]: that gives index 1 and a granted flag. Empty arrays give index 0
            // and length 0, so the flag is false.
            if (phoneStatePermissionGranted) {
                // Rebuilds the device info with the permission flag set to true and registers it
                // again as the Info header, which init first built with false. When the permission
                // is denied, the earlier header stays.
                HttpManager.updateInfoHeader(HttpManager.getInfoHeader(getActivity().getApplication(), null, phoneStatePermissionGranted));
            }
            dismissAllowingStateLoss();
        }
    }
}

/*
 * Shows a dialog that cannot be cancelled and asks the user to confirm again after declining the
 * agreements. Its text links open each agreement in ProtocolActivity. One button ends the process,
 * and the other reopens ProtocolDialog and closes this one. The agreement URLs are read from
 * preferences once in onCreate, and all three link handlers share them.
 */
package com.mibelix.common.explanation;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelix.common.pojo.ProtocolUrl;
import com.mibelix.common.protocol.Protocol;
import com.mibelix.common.protocol.ProtocolActivity;
import com.mibelix.common.protocol.ProtocolDialog;
import com.mibelix.common.utils.SPUtils;
import com.mibelix.xiaomi.R;

public class ConfirmAgainDialog extends DialogFragment {

    private ProtocolUrl protocolUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ProtocolDialogTheme);
        // With cancelling turned off, back presses and outside taps do nothing, so the user has to
        // answer with one of the two buttons.
        setCancelable(false);
        // This is loaded once here rather than on each click, so every link passes on whatever was
        // stored under this key when the fragment was created.
        protocolUrl = SPUtils.getObject(getActivity(), "protocol_url", ProtocolUrl.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible instead of the
        // theme's dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.jz_publication_dialog_confirm_again, container, false);
        setContentAndClickEvent(view.findViewById(R.id.tv_content));
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This ends the app's own process outright instead of finishing the activity, so
                // nothing after it runs.
                Process.killProcess(Process.myPid());
            }
        });
        view.findViewById(R.id.tv_think_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolDialog protocolDialog = new ProtocolDialog();
                // The new dialog is shown through getActivity() before dismissing, while this
                // fragment is still attached. dismissAllowingStateLoss then avoids an exception if
                // the activity state was already saved.
                protocolDialog.show(getActivity().getFragmentManager(), protocolDialog.getClass().getSimpleName());
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    private void setContentAndClickEvent(TextView textView) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The span offsets below are character indices into this literal, so any change to the
        // wording means recomputing them. For example, 5 to 13 covers the first bracketed title
        // including both brackets, 14 to 20 covers the second and 21 to 31 covers the third.
        String text = "不授权同意《示例用户协议》，《隐私政策》和《儿童隐私保护指引》。将无法进行游戏是否确认取消授权并退出游戏";
        spannableStringBuilder.append(text);
        spannableStringBuilder.setSpan(new TextClick(new ClickListener() {
            @Override
            public void onClick() {
                // A span can still be tapped after the fragment detaches or while the activity is
                // finishing, so the launch is skipped in those cases.
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing())
                    ProtocolActivity.start(activity, Protocol.PTL, protocolUrl);
            }
        }), 5, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new TextClick(new ClickListener() {
            @Override
            public void onClick() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing())
                    ProtocolActivity.start(activity, Protocol.PVY, protocolUrl);
            }
        }), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new TextClick(new ClickListener() {
            @Override
            public void onClick() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing())
                    ProtocolActivity.start(activity, Protocol.PGC, protocolUrl);
            }
        }), 21, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 43, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would still be drawn but would never
        // receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    /**
     * This click span forwards to a ClickListener, so each range above carries its own handler
     * without needing a subclass per link.
     */
    private class TextClick extends ClickableSpan {

        private ClickListener clickListener;

        public TextClick(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            clickListener.onClick();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super.updateDrawState is not called, so the span gets this fixed colour, has no
            // underline and ignores the TextView's link colour.
            ds.setColor(Color.parseColor("#2727F6"));
        }
    }

    interface ClickListener {
        void onClick();
    }
}

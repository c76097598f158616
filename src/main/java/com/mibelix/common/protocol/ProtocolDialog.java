/*
 * Runs the consent step as a dialog that builds one sentence with a clickable link per Protocol,
 * each opening ProtocolActivity with URLs read from preferences. Agreeing either hands off to
 * PermissionExplanationDialog or itself calls Initialization.agreeProtocol and
 * HeaderUpdater.decreaseLatch, which releases HeaderUpdater's waiting thread. Refusing hands off
 * to ConfirmAgainDialog, and either button dismisses this dialog.
 */
package com.mibelix.common.protocol;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelix.common.Initialization;
import com.mibelix.common.explanation.ConfirmAgainDialog;
import com.mibelix.common.explanation.PermissionExplanationDialog;
import com.mibelix.common.pojo.ProtocolUrl;
import com.mibelix.common.task.HeaderUpdater;
import com.mibelix.common.utils.SPUtils;
import com.mibelix.xiaomi.R;

/**
 * Asks the user to agree to the three documents, each linked to ProtocolActivity; refusing asks
 * again in ConfirmAgainDialog, agreeing explains the missing permissions or ends the step.
 */
public class ProtocolDialog extends DialogFragment {

    /**
     * Read once in onCreate from the "protocol_url" preference; it is null when nothing was
     * stored, and then every link opens a page without a URL.
     */
    private ProtocolUrl protocolUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ProtocolDialogTheme);
        // Not cancelable, so the back key and outside touches leave the dialog open.
        setCancelable(false);
        protocolUrl = SPUtils.getObject(getActivity(), "protocol_url", ProtocolUrl.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.jz_publication_dialog_protocol, container, false);
        setContent(view.findViewById(R.id.tv_content));
        view.findViewById(R.id.tv_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmAgainDialog().show(getActivity().getFragmentManager(), ConfirmAgainDialog.class.getSimpleName());
                // dismissAllowingStateLoss still closes the dialog after the activity state was
                // saved, where dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the explanation dialog is shown, agreeProtocol and decreaseLatch are not
                // called here, so the step stays open until that dialog goes on.
                if (PermissionExplanationDialog.needShow(getActivity())) {
                    new PermissionExplanationDialog().show(getActivity().getFragmentManager(),
                            PermissionExplanationDialog.class.getSimpleName());
                } else {
                    Initialization.getInstance().agreeProtocol();
                    HeaderUpdater.getInstance().decreaseLatch();
                }
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    private void setContent(TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎来到游戏！请您阅读并同意");
        // The links follow the enum order PTL, PVY, PGC, which is the order ConsentTest reads them
        // in.
        for (Protocol protocol : Protocol.values()) {
            int start = text.length();
            text.append("《").append(protocol.title).append("》");
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends, such as the next title or the closing
            // sentence, outside this link; the span also covers both brackets.
            text.setSpan(new ProtocolLink(protocol), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.append("后开始游戏。");
        // Without LinkMovementMethod the TextView passes no touches to the ClickableSpans, so the
        // links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text);
    }

    private class ProtocolLink extends ClickableSpan {
        private final Protocol protocol;

        ProtocolLink(Protocol protocol) {
            this.protocol = protocol;
        }

        @Override
        public void onClick(View widget) {
            Activity activity = getActivity();
            // getActivity is null once the fragment is detached, for example after a button
            // dismissed it; the check also skips a finishing activity.
            if (activity != null && !activity.isFinishing())
                ProtocolActivity.start(activity, protocol, protocolUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set and super is not called, so ClickableSpan's default underline
            // is left out.
            ds.setColor(Color.parseColor("#2727F6"));
        }
    }
}

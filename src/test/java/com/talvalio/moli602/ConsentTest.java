/*
 * Walks the whole consent flow on a fresh MainActivity: the three document links, refusal and the
 * second chance, agreement, the permission explanation and request, and finally the page's login.
 * The activity is built directly instead of through launch(). As a result, no permissions are
 * granted and no consent flag is stored, which is why the dialogs appear.
 */
package com.talvalio.moli602;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibelix.common.protocol.ProtocolActivity;
import com.mibelix.xiaomi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends AppTestBase {

    /**
     * Waits until a fragment with this tag exists and has a view, since dialogs are shown through
     * fragment transactions that run later.
     */
    private DialogFragment dialog(String tag) throws InterruptedException {
        StandIn.idleUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void documentsRefusalAndAgreementLeadThroughThePermissionsToMi() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment protocol = dialog("ProtocolDialog");

        TextView content = protocol.getView().findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // One ClickableSpan per Protocol; the loop pairs links[i] with docs[i] and relies on the
        // ptl, pvy, pgc order.
        assertEquals(3, links.length);
        String[] docs = {"ptl", "pvy", "pgc"};
        for (int i = 0; i < docs.length; i++) {
            String doc = docs[i];
            links[i].onClick(content);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(ProtocolActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("https://api.game.example/agreement/" + doc + ".html", opened.getStringExtra("url"));
            if (doc.equals("ptl")) {
                // Only the first document is actually opened, to check that ProtocolActivity shows
                // its title and loads the URL it was given.
                ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, opened).setup().get();
                assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
                assertEquals(opened.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            }
        }

        protocol.getView().findViewById(R.id.tv_refuse).performClick();
        // Refusing leads to ConfirmAgainDialog, and "think again" is expected to bring back a new
        // ProtocolDialog, which is fetched again because the old one was dismissed.
        dialog("ConfirmAgainDialog").getView().findViewById(R.id.tv_think_again).performClick();
        protocol = dialog("ProtocolDialog");
        protocol.getView().findViewById(R.id.tv_agree).performClick();

        DialogFragment explanation = dialog("PermissionExplanationDialog");
        explanation.getView().findViewById(R.id.tv_i_understand).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        // Requesting the permissions does not count as agreement; Mi's userAgreed stays false
        // until the result is delivered.
        assertFalse(MiCommplatform.getInstance().userAgreed);

        shadowOf(activity.getApplication()).grantPermissions(asked);
        // The grants are recorded in the shadow first, so permission checks made while handling
        // the result see them.
        explanation.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        StandIn.idleUntil(() -> MiCommplatform.getInstance().userAgreed);

        // MainActivity's own request is answered too; the page loads and its login goes on.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // page is set here because launch() was not used; the game's R is named in full because
        // the imported R is the SDK's.
        page = shadowOf((WebView) activity.findViewById(com.talvalio.moli602.R.id.webView));
        StandIn.idleUntil(() -> page.getLastLoadedUrl() != null);
        bridge().getLoginFunction();
        StandIn.idleUntil(() -> page.getLastEvaluatedJavascript() != null);
        // Login must reach the /xm/user endpoint and then call the page's setLoginMsg.
        assertNotNull(StandIn.await("/publisher/sdk/v1/xm/user"));
        assertTrue(page.getLastEvaluatedJavascript().startsWith("javascript:setLoginMsg("));
    }
}

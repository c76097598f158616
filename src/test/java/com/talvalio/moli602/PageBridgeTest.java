/*
 * Robolectric tests that call the page's JavaScript bridge directly, as the page's script would,
 * and check both sides of each call. One side is the form the app posts to the StandIn server. The
 * other is what comes back: JavaScript evaluated in the page, the buy info handed to
 * MiCommplatform, a toast or a started activity. Before each test the app is launched and the main
 * looper runs until the page has a URL and PublicationSDK.goodsAndPrivacy is set; the recorded
 * requests are then dropped, so each test's awaits see only its own traffic. assertLoginMsgFor
 * rebuilds the expected setLoginMsg call from the fields the app actually sent, so it holds for
 * any uid.
 */
package com.talvalio.moli602;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jz.publication.PublicationSDK;
import com.talvalio.moli602.privacy.WebActivity;
import com.talvalio.moli602.webview.AndroidToJs;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.RecordedRequest;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest extends AppTestBase {

    @Before
    public void pageLoaded() throws Exception {
        launch(true);
        // idleUntil runs the main looper in 20 ms steps and fails after about 10 seconds if either
        // the page URL or goodsAndPrivacy is still missing.
        StandIn.idleUntil(() -> page.getLastLoadedUrl() != null && PublicationSDK.goodsAndPrivacy != null);
        // StandIn.await discards each request it polls that is not for its path, so clearing here
        // keeps a test from matching a start-up call to the same path as its own.
        StandIn.requests.clear();
    }

    /**
     * The expected slug and token are derived the same way StandIn's /xm/user answer derives them:
     * for uid 7 and m_session abc the page should get slug u7 and the MD5 hex of "7:abc". The
     * login overlay v_login must also be hidden by then.
     */
    private void assertLoginMsgFor(RecordedRequest exchange) throws Exception {
        Map<String, String> sent = StandIn.fields(exchange);
        // Answers arrive on other threads, so the evaluated JavaScript is waited for rather than
        // read at once.
        StandIn.idleUntil(() -> page.getLastEvaluatedJavascript() != null);
        assertEquals("javascript:setLoginMsg({\"slug\":\"u" + sent.get("uid") + "\",\"token\":\""
                + StandIn.md5(sent.get("uid") + ":" + sent.get("m_session")) + "\"})", page.getLastEvaluatedJavascript());
        assertFalse(activity.findViewById(R.id.v_login).isShown());
    }

    @Test
    public void loginHandsThePageTheServersSlugAndToken() throws Exception {
        bridge().getLoginFunction();
        assertLoginMsgFor(StandIn.await("/publisher/sdk/v1/xm/user"));
    }

    @Test
    public void miLoginFailureReenablesTheRetryButton() throws Exception {
        // A failing code for the next login; the retry below succeeds, so the code does not stay
        // in force for later logins.
        MiCommplatform.getInstance().setNextLoginCode(-18006);
        bridge().getLoginFunction();
        TextView retry = activity.findViewById(R.id.tv_click_login);
        // The retry button is disabled as soon as the login starts, before the failure is
        // reported.
        assertFalse(retry.isEnabled());
        StandIn.idleUntil(retry::isEnabled);
        assertTrue(retry.isShown());
        // A failed login sends nothing to the page.
        assertNull(page.getLastEvaluatedJavascript());

        retry.performClick();
        assertLoginMsgFor(StandIn.await("/publisher/sdk/v1/xm/user"));
    }

    @Test
    public void logoutIsFollowedByLogin() throws Exception {
        AndroidToJs bridge = bridge();
        // setLogoutFunction runs on its own thread and the test blocks until it returns; the login
        // request it leads to is then awaited as in the plain login test.
        Executors.newSingleThreadExecutor().submit(bridge::setLogoutFunction).get();
        assertLoginMsgFor(StandIn.await("/publisher/sdk/v1/xm/user"));
    }

    @Test
    public void payCreatesASignedOrderAndHandsMiTheAmountInYuan() throws Exception {
        bridge().setOrderInfoFunction("{\"orderId\":\"G100\",\"amount\":\"650\",\"productName\":\"60 gems\","
                + "\"callbackUrl\":\"https://api.game.example/paid\",\"extend_data\":\"x1\",\"serverId\":\"s1\","
                + "\"serverName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"role_level\":\"12\"}");
        Map<String, String> order = StandIn.fields(StandIn.await("/publisher/sdk/v1/order"));
        assertEquals("G100", order.get("game_num"));
        assertEquals("650", order.get("value"));
        assertEquals("60 gems", order.get("props_name"));
        assertEquals("r1", order.get("role_id"));
        // The expected sign follows StandIn's check: every sent field except sign, sorted by name,
        // joined as name=value with &, with the app key appended and the whole MD5-hashed.
        // role_level is not in the signed text, although it was in the page's JSON.
        assertEquals(StandIn.md5("callback_url=https://api.game.example/paid&extend_data=x1&game_num=G100&props_name=60 gems"
                + "&role_id=r1&role_name=Ann&server_id=s1&server_name=One&value=650" + StandIn.APP_KEY), order.get("sign"));

        StandIn.idleUntil(() -> MiCommplatform.getInstance().lastBuyInfo != null);
        // An amount of 650 from the page reaches Mi as 6, so the fraction is dropped rather than
        // rounded up to 7.
        assertEquals(6, MiCommplatform.getInstance().lastBuyInfo.getAmount());
        // The Mi order id is StandIn's number for the order, NO plus game_num, not the page's
        // orderId.
        assertEquals("NOG100", MiCommplatform.getInstance().lastBuyInfo.getCpOrderId());
        // The purchase ends with the payment-cancelled toast.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleEventsAreUploadedWithTheirTypes() throws Exception {
        String role = "{\"role_id\":\"r1\",\"role_name\":\"Ann\",\"server_id\":\"s1\",\"role_level\":12}";
        bridge().setCreateRoleFunction(role);
        // All four events post to the same path and differ in type: create 1, role login 4, level
        // up 2, VIP level 3. Each await takes the next request to that path.
        assertEquals("1", StandIn.fields(StandIn.await("/publisher/sdk/v1/data/role")).get("type"));
        bridge().setRoleLoginFunction(role);
        assertEquals("4", StandIn.fields(StandIn.await("/publisher/sdk/v1/data/role")).get("type"));
        bridge().setRoleLevelFunction(role);
        Map<String, String> levelUp = StandIn.fields(StandIn.await("/publisher/sdk/v1/data/role"));
        assertEquals("2", levelUp.get("type"));
        // role_level goes out as the string 12, although the JSON held the number 12.
        assertEquals("12", levelUp.get("role_level"));
        bridge().setVipLevelFunction(role);
        assertEquals("3", StandIn.fields(StandIn.await("/publisher/sdk/v1/data/role")).get("type"));
    }

    @Test
    public void eventsOpenTheAgreementPages() {
        // Event 1 opens the user agreement at the ptl URL from StandIn's /channel/init answer,
        // event 2 opens the privacy page at pvy, and event 3 opens nothing.
        bridge().setEventFunction("1");
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals("用户协议", agreement.getStringExtra(WebActivity.Companion.getTITLE_KEY()));
        assertEquals("https://api.game.example/agreement/ptl.html", agreement.getStringExtra(WebActivity.Companion.getURL_KEY()));
        // The started intent is also run through WebActivity, to check that the activity shows the
        // title and loads the URL it was given.
        WebActivity shown = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
        assertEquals("用户协议", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://api.game.example/agreement/ptl.html", shadowOf((WebView) shown.findViewById(R.id.wb)).getLastLoadedUrl());

        bridge().setEventFunction("2");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("隐私协议", privacy.getStringExtra(WebActivity.Companion.getTITLE_KEY()));
        assertEquals("https://api.game.example/agreement/pvy.html", privacy.getStringExtra(WebActivity.Companion.getURL_KEY()));

        bridge().setEventFunction("3");
        // getNextStartedActivity gives null when no activity has been started since the last call.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

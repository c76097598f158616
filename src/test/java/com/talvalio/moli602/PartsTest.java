/*
 * Robolectric tests for pieces used beside the page bridge: ChannelImp's server login and its
 * 602-SDK role event, SDK602's forwarding of lifecycle calls to ExampleAdapter, the WebPayActivity
 * pay centre and the SWebActivity help page. Results are read from StandIn's recorded requests and
 * from Robolectric shadows of the WebView, the activity and toasts. The pay-centre test follows
 * one WebPayActivity through its life: the pay info is set on the SDK602 singleton before the
 * activity is created, and then wallet links, other links, the back key and the close button are
 * tried in turn.
 */
package com.talvalio.moli602;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ma.s602.sdk.SDK602;
import com.ma.s602.sdk.activity.WebPayActivity;
import com.ma.s602.sdk.adapter.ExampleAdapter;
import com.ma.s602.sdk.common.S6PayInfo;
import com.ma.s602.sdk.common.S6SubmitType;
import com.ma.s602.sdk.pay.JavaScriptObject;
import com.mibelix.xiaomi.pojo.Role;
import com.talvalio.moli602.channel.ChannelImp;
import com.talvalio.publication.web.SWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Map;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest extends AppTestBase {

    @Test
    public void serverLoginHandsThePageTheSlugAndAuthorization() throws Exception {
        launch(true);
        StandIn.idleUntil(() -> page.getLastLoadedUrl() != null);
        // serverLogin gets id 42 and token tok; it posts them as a JSON auth_info to a slug path
        // ending in the id.
        new ChannelImp(new WeakReference<>((WebView) activity.findViewById(R.id.webView))).serverLogin("42", "tok");
        Map<String, String> sent = StandIn.fields(StandIn.await("/publisher/sdk/v1/user/slug/42"));
        assertEquals("{\"token\":\"tok\",\"id\":\"42\"}", sent.get("auth_info"));
        StandIn.idleUntil(() -> page.getLastEvaluatedJavascript() != null);
        // The page's token is the MD5 of auth_info, which StandIn sends only in the Authorization
        // header; the slug u42 comes from the body.
        assertEquals("javascript:setLoginMsg({\"slug\":\"u42\",\"token\":\"" + StandIn.md5(sent.get("auth_info")) + "\"})",
                page.getLastEvaluatedJavascript());
    }

    @Test
    public void sdk602ForwardsToTheGameBuildsAdapter() throws Exception {
        launch(true);
        SDK602.getInstance().onResume(activity);
        // onCreate gets a null saved state here.
        SDK602.getInstance().onCreate(activity, null);
        SDK602.getInstance().onConfigurationChanged(activity.getResources().getConfiguration());
        assertSame(activity, SDK602.getInstance().getActivity());
        Role role = new Role.Builder().roleId("r1").roleName("Ann").roleLevel("12").serverId("s1").build();
        new ChannelImp(new WeakReference<>((WebView) activity.findViewById(R.id.webView))).sdk602RoleEvent(role, S6SubmitType.CREATE);
        // ExampleAdapter records each forwarded call in order; index 1, between onResume and
        // onConfigurationChanged, is not checked.
        assertEquals("onResume", ExampleAdapter.calls.get(0));
        assertEquals("onConfigurationChanged", ExampleAdapter.calls.get(2));
        // The Role's serverId reaches the adapter as zoneId, and CREATE reaches it as the
        // submitType.
        assertEquals("submitRoleInfo S6RoleInfo{roleId=r1, roleLevel=12, roleName=Ann, submitType=CREATE, zoneId=s1}",
                ExampleAdapter.calls.get(3));
    }

    @Test
    public void payCentreHandsWalletLinksToInstalledWalletsAndQueriesOnClose() throws Exception {
        S6PayInfo payInfo = new S6PayInfo();
        payInfo.setS6OrderId("NO7");
        // The pay info must be on the singleton before create, because the loaded pay page URL
        // carries its order id: NO7 gives ?orderId=NO7.
        SDK602.getInstance().setPayInfo(payInfo);
        ActivityController<WebPayActivity> controller = Robolectric.buildActivity(WebPayActivity.class).create();
        WebPayActivity pay = controller.get();
        WebView webView = pay.findViewById(WebPayActivity.resourceId(pay, "id", "pay_web_view"));
        assertEquals("https://paycenter.example/paycenter?orderId=NO7", shadowOf(webView).getLastLoadedUrl());
        controller.start().resume().visible();

        PackageInfo wallet = new PackageInfo();
        wallet.packageName = WebPayActivity.WX_PACKAGE;
        // The wallet counts as installed once a package named WebPayActivity.WX_PACKAGE is known
        // to the package manager.
        shadowOf(pay.getPackageManager()).installPackage(wallet);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1");
        // The looper is run before checking, so the wallet launch need not happen inside
        // shouldOverrideUrlLoading itself.
        shadowOf(pay.getMainLooper()).idle();
        Intent toWallet = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toWallet.getAction());
        assertEquals("weixin://wap/pay?prepay=1", toWallet.getDataString());

        controller.pause().resume();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?x=1");
        shadowOf(pay.getMainLooper()).idle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        // With no app installed for the alipays link, no activity starts and a toast asks the user
        // to install the client and retry.
        assertEquals("未检测到客户端,请安装后重试", ShadowToast.getTextOfLatestToast());

        // Links outside the pay centre are taken by the app (true) and opened through an intent,
        // while links under paycenter.example/paycenter stay in the WebView (false).
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/pay"));
        assertEquals("https://elsewhere.example/pay", shadowOf(pay).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://paycenter.example/paycenter/next"));

        ((JavaScriptObject) shadowOf(webView).getJavascriptInterface("S602Object")).setWebViewGoBackFlag(true);
        // With the go-back flag set through the page's S602Object interface, a back press (down
        // then up) loads javascript:appHisBack() in the page instead of finishing.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // WebViewGoBackFlag is a static field, so it is put back to false by hand before the close
        // button is tried.
        WebPayActivity.WebViewGoBackFlag = false;
        assertFalse(pay.isFinishing());
        assertEquals("javascript:appHisBack();", shadowOf(webView).getLastLoadedUrl());

        // The close button finishes the page and queries the order again by its id, which StandIn
        // answers with state unpaid.
        pay.findViewById(WebPayActivity.resourceId(pay, "id", "img_back")).performClick();
        assertTrue(pay.isFinishing());
        assertEquals("NO7", StandIn.fields(StandIn.await("/paycenter/order")).get("orderId"));
    }

    @Test
    public void sdkWebPageShowsTitleAndUrlAndClosesWithoutUrl() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches from the host, and the intent it starts carries the title and the URL.
        SWebActivity.start(host, "客服", "https://api.game.example/help.html");
        SWebActivity shown = Robolectric.buildActivity(SWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("客服", ((TextView) shown.findViewById(com.talvalio.publication.R.id.tv_title1)).getText().toString());
        assertEquals("https://api.game.example/help.html",
                shadowOf((WebView) shown.findViewById(com.talvalio.publication.R.id.wb1)).getLastLoadedUrl());

        // A null URL makes SWebActivity finish straight after setup.
        SWebActivity.start(host, "客服", null);
        assertTrue(Robolectric.buildActivity(SWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get().isFinishing());
    }
}

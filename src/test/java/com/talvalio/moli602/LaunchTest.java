/*
 * Launches MainActivity as a user who already agreed, then checks startup. The checks cover the
 * channel request and its headers, the game page with its bridge, the toast and close on a failed
 * request, the loading dialog during page progress, and exit through the back key.
 */
package com.talvalio.moli602;

import android.app.Dialog;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvalio.moli602.webview.AndroidToJs;
import com.talvalio.moli602.widget.MLoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void loadsTheGamePageWithItsBridgeOnceTheChannelAnswers() throws Exception {
        launch(true);
        // The loading dialog is expected to be up right after launch.
        assertTrue(MLoadingDialog.isShow());
        RecordedRequest channel = StandIn.await("/publisher/sdk/v1/channel");
        assertEquals("application/json", channel.getHeader("Accept"));
        // The Info header carries the device JSON, so its package field names the app.
        assertTrue(channel.getHeader("Info").contains("\"package\":\"com.talvalio.moli602\""));
        StandIn.idleUntil(() -> page.getLastLoadedUrl() != null);
        assertEquals("https://static.game.example/platform/lygame/mlh5/yh/index.html", page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("_pl_android") instanceof AndroidToJs);
        assertFalse(MLoadingDialog.isShow());
    }

    @Test
    public void failedChannelRequestShowsTheNetworkToastAndCloses() throws Exception {
        // failing is shared across tests, so the finally block clears it whatever the outcome.
        StandIn.failing.add("/publisher/sdk/v1/channel");
        try {
            launch(true);
            StandIn.idleUntil(() -> activity.isFinishing());
            assertEquals("请检查网络连接并重启游戏", ShadowToast.getTextOfLatestToast());
            assertEquals(null, page.getLastLoadedUrl());
        } finally {
            StandIn.failing.clear();
        }
    }

    @Test
    public void pageGetsTheChannelAndShowsLoadingWhileItLoads() throws Exception {
        launch(true);
        StandIn.idleUntil(() -> page.getLastLoadedUrl() != null);
        bridge().getInitFunction();
        StandIn.idleUntil(() -> page.getLastEvaluatedJavascript() != null);
        // The init bridge answers with the channel name through setInitMsg.
        assertEquals("javascript:setInitMsg({\"channel\":\"xiaomi\"})", page.getLastEvaluatedJavascript());

        WebView webView = activity.findViewById(R.id.webView);
        // Progress below 100 is expected to show the loading dialog with its text, and progress
        // 100 to close it.
        page.getWebChromeClient().onProgressChanged(webView, 40);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("游戏加载中", ((TextView) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        page.getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(loading.isShowing());
    }

    @Test
    public void backKeyAsksMiAndEndsTheProcessOnItsExitCode() {
        launch(true);
        activity.onBackPressed();
        // ShadowProcess records the kill instead of ending the test JVM, so the test can assert
        // that the back key reached the code path that ends the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

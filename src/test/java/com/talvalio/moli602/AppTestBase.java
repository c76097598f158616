/*
 * launch() prepares the process before MainActivity is built. It grants the phone-state and
 * storage permissions, and optionally writes the consent flag into the "jz_publication" file that
 * SPUtils reads. page then wraps the game WebView, and bridge() returns the object registered as
 * "_pl_android".
 */
package com.talvalio.moli602;

import android.Manifest;
import android.webkit.WebView;

import com.talvalio.moli602.webview.AndroidToJs;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity against the stand-ins, as a user who granted the permissions. */
public abstract class AppTestBase {
    protected MainActivity activity;
    protected ShadowWebView page;

    @BeforeClass
    public static void standIn() throws Exception {
        StandIn.start();
    }

    protected void launch(boolean agreedBefore) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (agreedBefore) {
            // With "protocol_is_show_or_not" set to false, the consent dialog is expected to stay
            // hidden; commit makes the write land before the activity is built.
            RuntimeEnvironment.getApplication().getSharedPreferences("jz_publication", 0).edit()
                    .putBoolean("protocol_is_show_or_not", false).commit();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = shadowOf((WebView) activity.findViewById(R.id.webView));
        // Runs the main-looper tasks due within the next 100 ms, so work posted during setup has
        // run before the tests check.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected AndroidToJs bridge() {
        return (AndroidToJs) page.getJavascriptInterface("_pl_android");
    }
}

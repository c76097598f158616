// The app's start here: Robolectric hosts MainActivity as a phone would, against the stand-ins,
// and this prints what the screen shows. Run: mvn -B -q test -Dtest=StartApp
package standin;

import android.Manifest;
import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvalio.moli602.MainActivity;
import com.talvalio.moli602.R;
import com.talvalio.moli602.webview.AndroidToJs;
import com.talvalio.moli602.widget.MLoadingDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void standIn() throws Exception {
        StandIn.start();
    }

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webView));
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        say("MainActivity started; loading dialog showing: " + MLoadingDialog.isShow());

        StandIn.idleUntil(() -> dialog(activity, "ProtocolDialog") != null && page.getLastLoadedUrl() != null);
        say("page loaded: " + page.getLastLoadedUrl() + "; loading dialog showing: " + MLoadingDialog.isShow());
        DialogFragment protocol = dialog(activity, "ProtocolDialog");
        say("dialog: " + ((TextView) protocol.getView().findViewById(com.mibelix.xiaomi.R.id.tv_content)).getText());
        say("user taps 同意");
        protocol.getView().findViewById(com.mibelix.xiaomi.R.id.tv_agree).performClick();

        AndroidToJs bridge = (AndroidToJs) page.getJavascriptInterface("_pl_android");
        say("page calls _pl_android.getInitFunction()");
        bridge.getInitFunction();
        StandIn.idleUntil(() -> page.getLastEvaluatedJavascript() != null);
        say("JS on the page: " + page.getLastEvaluatedJavascript());

        say("page calls _pl_android.getLoginFunction()");
        bridge.getLoginFunction();
        StandIn.idleUntil(() -> page.getLastEvaluatedJavascript().contains("setLoginMsg"));
        say("JS on the page: " + page.getLastEvaluatedJavascript());
        say("login overlay visible: " + (activity.findViewById(R.id.v_login).getVisibility() == View.VISIBLE));
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}

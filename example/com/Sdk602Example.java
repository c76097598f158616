// Example: a game's activity calls SDK602, which forwards to the adapter above.
// Run: mvn -B -q test -Dtest=Sdk602Example
import android.app.Activity;

import com.ma.s602.sdk.SDK602;
import com.ma.s602.sdk.common.S6PayInfo;
import com.ma.s602.sdk.common.S6RoleInfo;
import com.ma.s602.sdk.common.S6SubmitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Sdk602Example {
    @Test
    public void run() {
        // Robolectric creates the activity and moves it through its lifecycle to resumed, so
        // SDK602 gets a live Activity whose main looper can be drained later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDK602 sdk = SDK602.getInstance();
        // The first forwarded call loads ExampleAdapter by reflection and caches it; passing true
        // turns SDK602 logging on.
        sdk.onCreate(activity, true, null);
        sdk.login(activity);
        S6RoleInfo role = new S6RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Ann");
        role.setRoleLevel("10");
        role.setZoneId("s1");
        role.setSubmitType(S6SubmitType.ENTER_GAME);
        // Runs on the test thread, and the adapter records the role's toString.
        sdk.submitRoleInfo(activity, role);
        S6PayInfo payInfo = new S6PayInfo();
        payInfo.setS6OrderId("NO7");
        // The pay info is stored on the singleton before the call is posted, so the adapter notes
        // "pay NO7".
        sdk.pay(activity, payInfo);
        sdk.onPause(activity);
        // Runs any tasks still queued on the main looper, so UI-thread calls such as login and pay
        // reach the adapter before the test ends.
        shadowOf(activity.getMainLooper()).idle();
    }
}

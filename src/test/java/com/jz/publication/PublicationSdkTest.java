/*
 * Tests PublicationSDK under Robolectric, with StandIn started once for the class: role reports,
 * exit, pay signing, and the mapping of Mi pay codes to callbacks. Server requests are read back
 * through StandIn.await and StandIn.fields. Mi calls are read back through MiCommplatform's
 * recorded fields. The pay helper folds both pay callbacks into one string, so each case compares
 * a single value.
 */
package com.jz.publication;

import android.app.Activity;

import com.jz.publication.callback.LoginCallback;
import com.jz.publication.callback.PayCallback;
import com.mibelix.common.utils.StringUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublicationSdkTest {
    /**
     * Shared by every pay call and cleared at the start of each, so it holds only the latest
     * answer.
     */
    private final StringBuilder payResult = new StringBuilder();

    @BeforeClass
    public static void standIn() throws Exception {
        StandIn.start();
    }

    private String pay(Activity activity, String orderInfo) throws Exception {
        payResult.setLength(0);
        // The callback is set again on every call. Success appends the result, and failure appends
        // "msg code", as in "game_num, value and sign are required 1".
        PublicationSDK.setPayCallback(new PayCallback() {
            @Override
            public void onSuccess(String result) {
                payResult.append(result);
            }

            @Override
            public void onFailure(String msg, int code) {
                payResult.append(msg).append(' ').append(code);
            }
        });
        PublicationSDK.pay(activity, orderInfo);
        StandIn.idleUntil(() -> payResult.length() > 0);
        return payResult.toString();
    }

    @Test
    public void roleReportsUploadEveryTypeAndHandMiCreationAndEntry() throws Exception {
        // Each of types 1, 2 and 4 is uploaded to the role endpoint with its type and server id,
        // but only r1 and r4 are expected in Mi's submittedRoles, in that order.
        for (int type : new int[] {1, 2, 4}) {
            PublicationSDK.reportUserGameInfoData("{\"roleId\":\"r" + type + "\",\"realmId\":\"s1\",\"type\":" + type + "}", null);
            Map<String, String> sent = StandIn.fields(StandIn.await("/publisher/sdk/v1/data/role"));
            assertEquals(String.valueOf(type), sent.get("type"));
            assertEquals("s1", sent.get("server_id"));
        }
        assertEquals(2, MiCommplatform.getInstance().submittedRoles.size());
        assertEquals("r1", MiCommplatform.getInstance().submittedRoles.get(0).getRoleId());
        assertEquals("r4", MiCommplatform.getInstance().submittedRoles.get(1).getRoleId());
    }

    @Test
    public void exitCallsBackOnMisExitCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] exited = {false};
        // There is no idling before the assert, so the exit callback must run inside the exit call
        // itself.
        PublicationSDK.exit(activity, () -> exited[0] = true);
        assertTrue(exited[0]);
    }

    @Test
    public void paySignFollowsKeyOrderAndTheAppKey() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("value", "650");
        params.put("game_num", "G1");
        // TreeMap puts game_num before value whatever the insertion order; the expected signature
        // is the MD5 of that string followed by the app key.
        assertEquals(StandIn.md5("game_num=G1&value=650" + StandIn.APP_KEY),
                StringUtils.encryptPaySign(RuntimeEnvironment.getApplication(), params));
    }

    @Test
    public void miPayCodesReachThePayCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String order = "{\"orderId\":\"G2\",\"amount\":\"1999\"}";
        StringBuilder login = new StringBuilder();
        PublicationSDK.setLoginCallback(new LoginCallback() {
            @Override
            public void onSuccess(String result) {
                login.append(result);
            }

            @Override
            public void onFailure(String msg, int code) {
                login.append(msg);
            }
        });
        try {
            // Each pair is a Mi pay code and the text the callback should produce. Code 0 gives
            // the success result; the others give a message followed by a number, and for -18004
            // that number is -12.
            String[][] answers = {{"0", "支付成功"}, {"-18003", "支付失败 -18003"}, {"-18004", "支付取消 -12"},
                    {"-18005", "重复购买 -18005"}, {"-102", "请先登录 -102"}};
            for (String[] answer : answers) {
                MiCommplatform.getInstance().setPayCode(Integer.parseInt(answer[0]));
                assertEquals(answer[1], pay(activity, order));
            }
            // The order amount "1999" is expected to reach Mi's last buy info as 19.
            assertEquals(19, MiCommplatform.getInstance().lastBuyInfo.getAmount());
            // After the pay loop, the login callback is expected to receive a result containing
            // "token".
            StandIn.idleUntil(() -> login.toString().contains("token"));
        } finally {
            // Restores pay code -18004 even when an assert fails, so later tests see the same Mi
            // state.
            MiCommplatform.getInstance().setPayCode(-18004);
        }
    }

    @Test
    public void serverRefusalReachesOnFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An order with only an amount is refused by the server, and the server's message with
        // code 1 reaches onFailure.
        assertEquals("game_num, value and sign are required 1", pay(activity, "{\"amount\":\"600\"}"));
    }
}

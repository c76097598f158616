/*
 * A singleton around one pay-centre call. queryOrder sends an asynchronous OkGo GET with the order
 * id as the orderId parameter and logs the body through LogUtil, so nothing appears unless
 * OPEN_LOG is on.
 */
package com.ma.s602.sdk.utils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.ma.s602.sdk.common.S6PayInfo;

public class S6Utils {
    private static final S6Utils INSTANCE = new S6Utils();

    public static S6Utils getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the pay centre for the order's state and logs the answer.
     */
    public void queryOrder(S6PayInfo payInfo) {
        OkGo.<String>get("https://paycenter.example/paycenter/order")
                .params("orderId", payInfo.getS6OrderId())
                .execute(new StringCallback() {
                    // Only success is overridden, so a failed request writes no log line here.
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.printLog("订单状态：" + response.body());
                    }
                });
    }
}

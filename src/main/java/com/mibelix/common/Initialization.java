/*
 * The protocol step rests on two one-shot latches, and each wait runs on its own daemon thread, so
 * a caller on the UI thread never blocks. initialCdl is public and never counted down in this
 * class, so until some other code counts it down after the init params arrive, no dialog shows and
 * no listener runs. protocolCdl opens either when no dialog is needed or when agreeProtocol runs,
 * and every waiting listener is then posted to the UI thread.
 */
package com.mibelix.common;

import android.app.Activity;
import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.mibelix.common.pojo.ProtocolUrl;
import com.mibelix.common.protocol.ProtocolDialog;
import com.mibelix.common.utils.SPUtils;
import com.mibelix.xiaomi.HttpConstant;

import java.util.concurrent.CountDownLatch;

/**
 * Holds the init params' protocol settings and the protocol step: the dialog shows once the init
 * params are in, and the waiting listeners run once the user agreed or no dialog is needed.
 */
public class Initialization {
    private static final Initialization INSTANCE = new Initialization();
    private static final String PROTOCOL_IS_SHOW_OR_NOT = "protocol_is_show_or_not";
    public volatile boolean ifShowProtocolDialog;
    public volatile ProtocolUrl protocolUrl;
    /**
     * A count of one: a single countDown releases every waiter, including those started after the
     * latch opened.
     */
    public final CountDownLatch initialCdl = new CountDownLatch(1);
    private final CountDownLatch protocolCdl = new CountDownLatch(1);

    public static Initialization getInstance() {
        return INSTANCE;
    }

    public static <T> void getInitialParamsAsync(AbsCallback<T> callback) {
        OkGo.<T>get(HttpConstant.INIT).execute(callback);
    }

    public void showProtocolDialog(final Activity activity) {
        runWhenDown(initialCdl, new Runnable() {
            @Override
            public void run() {
                // The latch opens straight away if the init params need no dialog, or if the saved
                // flag (default true) was already set to false by an earlier agreement.
                if (!ifShowProtocolDialog || !SPUtils.getBoolean(activity, PROTOCOL_IS_SHOW_OR_NOT, true)) {
                    protocolCdl.countDown();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // protocolCdl stays closed here, so listeners keep waiting until
                        // agreeProtocol runs.
                        new ProtocolDialog().show(activity.getFragmentManager(), ProtocolDialog.class.getSimpleName());
                    }
                });
            }
        });
    }

    /**
     * May be called before or after showProtocolDialog. Each call starts its own waiting thread,
     * and the listener runs on the UI thread.
     */
    public void afterProtocolDialogShow(final Activity activity, final WaitProtocolShowListener listener) {
        runWhenDown(protocolCdl, new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.done();
                    }
                });
            }
        });
    }

    public void agreeProtocol() {
        Context context = OkGo.getInstance().getContext();
        // Saving false first makes later starts skip the dialog. The context comes from OkGo, so
        // OkGo must already be initialised with one.
        SPUtils.setBoolean(context, PROTOCOL_IS_SHOW_OR_NOT, false);
        protocolCdl.countDown();
    }

    /**
     * Starts a new daemon thread that blocks in await, so it never keeps the process alive. If the
     * thread is interrupted, the task is dropped without notice.
     */
    private static void runWhenDown(final CountDownLatch latch, final Runnable task) {
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                    task.run();
                } catch (InterruptedException ignored) {
                }
            }
        });
        waiter.setDaemon(true);
        waiter.start();
    }

    public interface WaitProtocolShowListener {
        void done();
    }
}

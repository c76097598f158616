/*
 * A one-shot gate. init starts a daemon thread that blocks on a one-count latch. The first
 * decreaseLatch releases that thread, which rebuilds and installs the Info header using the
 * phone-state permission as it stands at that moment.
 */
package com.mibelix.common.task;

import android.app.Application;

import com.mibelix.common.http.HttpManager;
import com.mibelix.common.utils.DeviceUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Sets the Info header again once the protocol step is over, so device ids are read only after
 * consent.
 */
public class HeaderUpdater {
    private static final HeaderUpdater INSTANCE = new HeaderUpdater();
    /**
     * The count is one, so calls after the first decreaseLatch change nothing, and a call made
     * before init lets the waiter run at once.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    public static HeaderUpdater getInstance() {
        return INSTANCE;
    }

    public void init(final Application application) {
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    return;
                }
                HttpManager.updateInfoHeader(HttpManager.getInfoHeader(application, null, DeviceUtils.canReadPhoneState(application)));
            }
        });
        waiter.setDaemon(true);
        waiter.start();
    }

    public void decreaseLatch() {
        latch.countDown();
    }
}

/*
 * On the service's handler, lowers the stored pending message count by one and then sends a local
 * "refresh-action" broadcast. Receivers in the app registered for that action with
 * LocalBroadcastManager are notified only after the count has been written.
 */
package app.push.sync;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.mytag.mytagio.broadCastService.cloudMessage.MyFirebaseMessagingService;

/**
 *  Decrements the pending count and sends the local "refresh-action" broadcast
 */
public final class RefreshBroadcastTask implements Runnable {

    public final MyFirebaseMessagingService service;

    @Override
    public final void run() {
        // Runs on the service's handler, so it follows any count update posted there earlier.
        this.service.handler.post(new Runnable() {

            @Override
            public final void run() {
                MyFirebaseMessagingService service1 = service;
                String count = service1.prefs.getInitMsgCount(service1);
                Integer num = null;
                if (count != null) {
                    // "3" is stored back as "2"; a non-numeric count throws before the broadcast
                    // is sent, and a missing count is written as "null".
                    num = Integer.parseInt(count);
                    if (num != null) {
                        num = num - 1;
                        String.valueOf(num);
                    }
                }
                MyFirebaseMessagingService service2 = service;
                service2.prefs.setInitMsgCount(service2, String.valueOf(num));
                MyFirebaseMessagingService service3 = service;
                service3.prefs.getInitMsgCount(service3);
                // LocalBroadcastManager delivers only within this app's process, not to other
                // apps.
                LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("refresh-action"));
            }
        });
    }

    public RefreshBroadcastTask(MyFirebaseMessagingService  service) {

        this.service= service;
    }

}

/*
 * Lowers the pending message count stored in the service's prefs by one, doing the read and write
 * on the service's handler.
 */
package app.push.sync;

import io.mytag.mytagio.broadCastService.cloudMessage.MyFirebaseMessagingService;

/**
 *  Decrements the stored pending count of the messaging service on its handler
 */
public final class DecrementCountTask  implements Runnable{

    public final MyFirebaseMessagingService service;

    @Override
    public final void run() {
        // Posting keeps the read-modify-write on the handler's thread, so tasks posted to the same
        // handler run one after another.
        this.service.handler.post(new Runnable() {

            @Override
            public final void run() {
                MyFirebaseMessagingService service1 = service;
                String count = service1.prefs.getInitMsgCount(service1);

                Integer num = null;
                if (count != null) {
                    // parseInt throws on a non-numeric count; "3" is stored back as "2". If no
                    // count is stored, num stays null and the text "null" is written.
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
            }
        });
    }

    /**
     * Keeps the service whose handler and prefs run() uses.
     */
    public DecrementCountTask(MyFirebaseMessagingService  service) {

        this.service= service;
    }

}

/*
 * On the service's handler, lowers the pending message count by one and sets the init-call-API
 * flag. When the user has the offline preference on and the internet is available, it deletes the
 * given patrol from the local database and resyncs the schedule and patrols. Otherwise it only
 * asks the user to sync when online.
 */
package app.push.sync;

import android.widget.Toast;

import app.api.PrefsStore;
import app.media.AppHelper;
import database.TagDatabase;
import app.pol.sync.json.PatrolSyncer;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.broadCastService.cloudMessage.MyFirebaseMessagingService;

/**
 *  Decrements the pending count, then drops the patrol and resyncs when online
 */
public final class PatrolUpdateTask  implements Runnable{

    public final MyFirebaseMessagingService service;
    public final String patrolId;

    @Override
    public final void run() {
        this.service.handler.post(new Runnable() {

            @Override
            public final void run() {
                MyFirebaseMessagingService service1 = service;
                String count = service1.prefs.getInitMsgCount(service1);
                Integer num = null;
                if (count != null) {
                    // The same rule as the other count tasks applies: "3" becomes "2", a
                    // non-numeric count throws, and a missing count is written as "null".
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
                MyFirebaseMessagingService service4 = service;
                service4.prefs.setInitCallApi(service4, true);
                // Both must hold: with the offline preference on but no connection, nothing is
                // deleted and only the second toast appears.
                if (PrefsStore.getUserOfflinePreference(service) && AppHelper.isInternetAvailable(service)) {
                    Toast.makeText(service.getApplicationContext(), "We have updated the patrol details and deleted the in progress patrol, if any", Toast.LENGTH_SHORT)
                            .show();
                    TagDatabase tagDatabase = new TagDatabase(service);
                    // The local patrol is removed before the syncs below, so any in-progress copy
                    // does not survive the refresh.
                    tagDatabase.deletePatrol(patrolId);

                      new HomeDashboardView().syncPopSchedule(service,true, false, false);
                    PatrolSyncer patrolSyncer = new PatrolSyncer();
                    MyFirebaseMessagingService service6 = service;
                    NoOpCallback callback = NoOpCallback.INSTANCE;
                    // NoOpCallback is passed so the patrol sync's result is not acted on here.
                    patrolSyncer.syncPatrols(service6,false, true , callback);
                }
                else {
                    Toast.makeText(service, "A changes has been detected, please sync your app when online", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * patrolId is the id deleted from the local database when the sync branch runs.
     */
    public PatrolUpdateTask(MyFirebaseMessagingService  service,String patrolId) {

        this.service= service;
        this.patrolId= patrolId;
    }

}

/*
 * After the dashboard's start-up step reports success, reads the stored swipe count. When that
 * count is below 1, the user allows offline use and the network is up, it starts a sync for each
 * feature enabled in HomeDashboardView's static flags, which ServicesStatusCallback sets. It then
 * starts the question sync and the offline data sync, and finally saves the app version code. A
 * failed result does nothing at all.
 */
package app.activity.callback;

import android.content.SharedPreferences;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import database.TagDatabase;
import app.media.AppHelper;
import app.pol.sync.json.PatrolSyncer;
import app.server.PotScheduler;
import io.mytag.mytagio.activity.HomeDashboardView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DashboardInitCallback implements ResultCallback {
    public final HomeDashboardView dashboard;
    
    public DashboardInitCallback(HomeDashboardView dashboard) {
        this.dashboard = dashboard;
    }
    
    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            // An empty stored swipe number counts as zero. Any other value must parse as an int,
            // or parseInt throws NumberFormatException out of this callback.
            if (PrefsStore.getSwipeNumber(dashboard).equals("")) {
                dashboard.storedCount = 0;
            } else {
                dashboard.storedCount = Integer.parseInt(PrefsStore.getSwipeNumber(dashboard));
            }

                // Syncs run only when storedCount is below 1, for example 0 from an empty
                // preference. A stored "3" skips every sync below, including the version code
                // save.
                if (dashboard.storedCount < 1 && PrefsStore.getUserOfflinePreference(dashboard)
                        && AppHelper.isInternetAvailable(dashboard)) {

                    if (HomeDashboardView.pocActive) {
                        dashboard.syncPocSchedule(false, true);
                    }
                    if (HomeDashboardView.popActive){
                        dashboard.popLoaded = false;
                        TagDatabase tagDatabase = new TagDatabase(dashboard.context);
                        dashboard.syncPopSchedule( dashboard, true, false, false);
                        // This PatrolSyncer reports to an empty callback, so its outcome never
                        // reaches the dashboard.
                        new PatrolSyncer().sync(
                                dashboard.context,
                                false,
                                true,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(boolean success, Object result) {

                                    }
                                }
                        );
                    }
                    if (HomeDashboardView.qualityAuditActive) {
                        dashboard.syncQualityAudits(false, true);
                        // Quality questions sync from the timestamp saved under
                        // INIT_QUALITYQUESTION_TIMESTAMP, or from "0" when none was saved.
                        SharedPreferences sharedPreferences = dashboard.context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0);
                        String timestampq = sharedPreferences.getString("INIT_QUALITYQUESTION_TIMESTAMP", "0");
                        dashboard.syncQualityQuestions(false, timestampq);
                    }

                    if (HomeDashboardView.potActive) {
                        new PotScheduler().fetchPots(dashboard, true, "POT", new SyncResultCallback(dashboard, false));
                    }

                    // Once this block is entered, general questions always sync, whatever the
                    // flags, from INIT_QUESTION_STATUS or "0" by default.
                    SharedPreferences sharedPreferences = dashboard.context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0);
                    String timestamp = sharedPreferences.getString("INIT_QUESTION_STATUS", "0");

                    dashboard.syncQuestions(false, timestamp);

                    // An exception from the offline data sync is only logged to Crashlytics, so
                    // the version code below is still saved.
                    try {
                        dashboard.syncOfflineData(true);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());

                    }

                    // The version code is stored only on this path, after all the syncs above have
                    // been started.
                    PrefsStore.setVersionCode(dashboard.context, AppHelper.getAppVersionCode(dashboard.context));

            }

        }
    }
}

/*
 * Carries login on after the translation request. Each "resources" section of the reply becomes a
 * MultilingualString holding the section's scope, the reply's locale and the section's content as
 * Base64 JSON. The list goes to refreshStringStatuses, and then office details are fetched. Only
 * when that fetch succeeds does it arm two repeating daily alarms and open the dashboard as a
 * fresh task. Parse errors and failed replies only dismiss the progress dialog and log to
 * Crashlytics.
 */
package app.activity.callback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import app.audit.ui.ResultCallback;
import app.media.AppHelper;
import app.survey.model2.MultilingualString;
import app.survey.sync.SurveyFetcher;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.UserOtpActivityNew;
import io.mytag.mytagio.manager.BackupService;
import io.mytag.mytagio.manager.MyReceiver;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ResourceSyncCallback implements ResultCallback {
    public final UserOtpActivityNew activity;
    
    public ResourceSyncCallback(UserOtpActivityNew activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(boolean success, Object result) {
        ArrayList<MultilingualString> translationItems = new ArrayList<MultilingualString>();
        MultilingualString translationManager = new MultilingualString();
        
        if (success && result != null) {
            JSONObject jsonObject = (JSONObject) result;
            JSONArray strings = AppHelper.getJsonArraySafe(jsonObject, "resources");
            // optString returns an empty string when the reply has no locale, so every item then
            // carries an empty code.
            String code = jsonObject.optString("locale");
            try {
                for (int index = 0; index < strings.length(); index++) {
                    final JSONObject languageSection = strings.getJSONObject(index);
                    // getString throws when a section has no "scope". The catch below then
                    // abandons the whole list, so no items are passed on.
                    final String languageName = languageSection.getString("scope");
                    final JSONArray languageTranslations = AppHelper.getJsonArraySafe(languageSection, "content");
                    // Content is stored as the Base64 of its UTF-8 JSON text. For example, []
                    // encodes as W10=, and the DEFAULT flag also adds line breaks to the output.
                    String jsonTranslations = Base64.encodeToString((languageTranslations.toString().getBytes("UTF-8")), Base64.DEFAULT);
                    translationItems.add(new MultilingualString(languageName, code, jsonTranslations));
                }

                // This callback ignores the success flag it receives, so office details are
                // fetched even when refreshing the strings reports failure.
                translationManager.refreshStringStatuses(translationItems, activity, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        SurveyFetcher downloadForms = new SurveyFetcher();
                        downloadForms.fetchOfficeDetails(activity, new ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object result) {
                                // A failed office fetch stops here, with no alarm and no
                                // navigation.
                                if (success) {
                                    // Schedule the daily backup broadcast around noon, then open the dashboard
                                    Intent backupIntent = new Intent(activity.getApplicationContext(), BackupService.class);
                                    Context applicationContext;
                                    int pendingFlags;
                                    // From API 31 a PendingIntent must declare its mutability, so
                                    // FLAG_MUTABLE is used there. Older versions use
                                    // FLAG_CANCEL_CURRENT, which cancels any matching
                                    // PendingIntent before creating a new one.
                                    if (Build.VERSION.SDK_INT >= 31) {
                                        applicationContext = activity.getApplicationContext();
                                        pendingFlags = PendingIntent.FLAG_MUTABLE;
                                    } else {
                                        applicationContext = activity.getApplicationContext();
                                        pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT;
                                    }
                                    PendingIntent broadcast = PendingIntent.getBroadcast(applicationContext, 280192,
                                            backupIntent, pendingFlags);
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(System.currentTimeMillis());
                                    // Only the hour and minute are set, so seconds and
                                    // milliseconds keep the current time's values. If noon has
                                    // already passed today, the first trigger lies in the past and
                                    // the alarm fires soon after arming, then repeats roughly
                                    // daily.
                                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                                    calendar.set(Calendar.MINUTE, 0);
                                    ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                                            .setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                                                    AlarmManager.INTERVAL_DAY, broadcast);
                                    // The sync reminder on the same daily alarm: MyReceiver
                                    // notifies only while records wait to sync.
                                    PendingIntent reminder = PendingIntent.getBroadcast(applicationContext, 280193,
                                            new Intent(applicationContext, MyReceiver.class), pendingFlags);
                                    ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                                            .setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                                                    AlarmManager.INTERVAL_DAY, reminder);
                                    // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                    // Back from the dashboard cannot return to the OTP screen.
                                    Intent homeIntent = new Intent(activity, HomeDashboardView.class);
                                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(homeIntent);
                                }
                            }
                        });
                    }
                });

            } catch (Exception e) {
                // The dialog is dismissed only if it is still showing, which avoids dismissing an
                // already closed dialog.
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                if (activity.getProgressDialog().isShowing()) activity.getProgressDialog().dismiss();
            }
        } else {
            // A false or null reply only closes the dialog and logs a fixed message, leaving the
            // OTP screen in place.
            if (activity.getProgressDialog().isShowing()) activity.getProgressDialog().dismiss();
            
            FirebaseCrashlytics.getInstance().log("Exxeption in multilingual");
        }
    }
}

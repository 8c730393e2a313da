/*
 * Applies the server's service status reply to the dashboard. On success it reads seven integer
 * flags from "services" and sets the matching static fields on HomeDashboardView, where 1 means on
 * and anything else means off. It then compares each flag with the value saved in shared
 * preferences, and every one that differs is saved and triggers a recreate. On failure it checks
 * the error text; when it contains "retired", it clears preferences and database tables, calls
 * AppHelper.fetchFcmToken and sends the user to the OTP screen.
 */
package app.activity.callback;

import android.content.Context;
import android.content.Intent;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import database.TagDatabase;
import app.media.AppHelper;
import app.analytics.Analytics;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.UserOtpActivityNew;

import java.util.ArrayList;

import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ServicesStatusCallback implements ResultCallback {
    public final HomeDashboardView dashboard;
    
    public ServicesStatusCallback(HomeDashboardView dashboard) {
        this.dashboard = dashboard;
    }
    
    @Override
    public void onResult(boolean success, Object result) {
        new ArrayList<>();
        
        if (success && result != null) {
            try {
                JSONObject response = (JSONObject) result;
                response.toString();
                // getJSONObject and getInt throw when a key is missing or not numeric. All seven
                // reads come before any assignment, so a reply lacking, say, "pot" changes no flag
                // at all.
                JSONObject object2 = response.getJSONObject("services");
                int myPocSchedule2 = object2.getInt("poc_schedule");
                int myPopSchedule2 = object2.getInt("pop");
                int isEmergencyActive = object2.getInt("emergency_call");
                int isQrReadActive = object2.getInt("qr");
                int isQualityAuditActive = object2.getInt("quality_audit");
                int isBroadcastActive = object2.getInt("broadcast");
                int myPotSchedule2 = object2.getInt("pot");
                
                String.valueOf(myPocSchedule2);
                String.valueOf(myPopSchedule2);
                String.valueOf(isEmergencyActive);
                String.valueOf(isQrReadActive);
                String.valueOf(isQualityAuditActive);
                String.valueOf(isBroadcastActive);
                String.valueOf(myPotSchedule2);
                
                // These static fields are what DashboardInitCallback reads to decide which syncs
                // to start.
                if (isBroadcastActive == 1) {
                    HomeDashboardView.broadcastActive = true;
                } else {
                    HomeDashboardView.broadcastActive = false;
                }
                if (myPocSchedule2 == 1) {
                    HomeDashboardView.pocActive = true;
                } else {
                    HomeDashboardView.pocActive = false;
                }
                
                if (myPopSchedule2 == 1) {
                    HomeDashboardView.popActive = true;
                } else {
                    HomeDashboardView.popActive = false;
                }
                if (isEmergencyActive == 1) {
                    HomeDashboardView.emergencyActive = true;
                } else {
                    HomeDashboardView.emergencyActive = false;
                }
                if (isQrReadActive == 1) {
                    HomeDashboardView.qrReadActive = true;
                } else {
                    HomeDashboardView.qrReadActive = false;
                }
                if (isQualityAuditActive == 1) {
                    HomeDashboardView.qualityAuditActive = true;
                } else {
                    HomeDashboardView.qualityAuditActive = false;
                }
                if (myPotSchedule2 == 1) {
                    HomeDashboardView.potActive = true;
                } else {
                    HomeDashboardView.potActive = false;
                }
                
                // Every saved flag defaults to false, so on a first run any service the server
                // enables counts as changed.
                boolean savedBroadcastStatus = dashboard.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
                    .getBoolean("INIT_BROADCAST_STATUS", false);
                boolean savedPocStatus = dashboard.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
                    .getBoolean("INIT_POC_STATUS", false);
                boolean savedPopStatus = dashboard.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
                    .getBoolean("INIT_POP_STATUS", false);
                boolean savedEmergencyStatus = dashboard.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
                    .getBoolean("INIT_EMERGENCY_STATUS", false);
                boolean savedQrReadStatus = dashboard.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
                    .getBoolean("INIT_QRREAD_STATUS", false);
                boolean savedQualityAuditStatus = dashboard.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
                    .getBoolean("INIT_QUALITY_AUDIT_STATUS", false);
                boolean savedPotStatus = dashboard.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
                    .getBoolean("INIT_POT_STATUS", false);
                
                // Each differing flag saves itself and calls recreate() on its own, so two changes
                // in one reply request recreation twice. Once saved, a later reply with the same
                // values triggers no recreation.
                if (HomeDashboardView.broadcastActive != savedBroadcastStatus) {
                    PrefsStore.setBroadcastStatus(dashboard, HomeDashboardView.broadcastActive);
                    dashboard.recreate();
                }
                
                if (HomeDashboardView.pocActive != savedPocStatus) {
                    PrefsStore.setPocStatus(dashboard, HomeDashboardView.pocActive);
                    dashboard.recreate();
                }
                
                if (HomeDashboardView.popActive != savedPopStatus) {
                    PrefsStore.setPopStatus(dashboard, HomeDashboardView.popActive);
                    dashboard.recreate();
                }
                if (HomeDashboardView.emergencyActive != savedEmergencyStatus) {
                    PrefsStore.setEmergencyStatus(dashboard, HomeDashboardView.emergencyActive);
                    dashboard.recreate();
                }
                if (HomeDashboardView.qrReadActive != savedQrReadStatus) {
                    PrefsStore.setQrReadStatus(dashboard, HomeDashboardView.qrReadActive);
                    
                    dashboard.recreate();
                }
                if (HomeDashboardView.qualityAuditActive != savedQualityAuditStatus) {
                    PrefsStore.setQualityAuditStatus(dashboard, HomeDashboardView.qualityAuditActive);
                    
                    dashboard.recreate();
                }
                if (HomeDashboardView.potActive != savedPotStatus) {
                    PrefsStore.setPotStatus(dashboard, HomeDashboardView.potActive);
                    dashboard.recreate();
                }
                
            } catch (Exception e) {
                // Any parse error is logged through Analytics and leaves both the static flags and
                // the saved values as they were.
                Analytics.logError("Failed, Fetch Poc Schedule Status API response received", e);
            }
        } else {
            // This branch casts result to JSONObject, so a result of another type throws
            // ClassCastException here.
            JSONObject errorResponse = (JSONObject) result;
            String message = AppHelper.getStringOrEmpty(errorResponse, "text");
            FirebaseCrashlytics.getInstance().log(message);
            String tokenRetired = "retired";
            // Only an error text containing "retired" logs the user out; any other failure is just
            // logged to Crashlytics.
            if (message.contains(tokenRetired)) {
                // Stored preferences and every database table are wiped before the OTP screen
                // starts.
                PrefsStore.clearAll(dashboard.getApplicationContext());
                Intent intent = new Intent(dashboard, UserOtpActivityNew.class);
                // CLEAR_TOP finishes any activities above an existing OTP instance. The dashboard
                // itself is finished explicitly after the start.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TagDatabase database = new TagDatabase(dashboard);
                database.clearAllTables();
                AppHelper.fetchFcmToken(dashboard);
                dashboard.startActivity(intent);
                dashboard.finish();
            }
        }
    }
}

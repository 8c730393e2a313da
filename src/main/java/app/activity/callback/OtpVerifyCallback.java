/*
 * Handles the server's reply to an OTP check. On success it reads the account fields from the JSON
 * and saves the device, office, locale, timezone and country values to shared preferences. When an
 * app token is present, it also stores the feature flags and the token, then asks the translate
 * endpoint for strings for this device and locale, with ResourceSyncCallback handling the reply.
 * Both branches dismiss the progress dialog first, and each failure ends with a snackbar.
 */
package app.activity.callback;

import android.content.SharedPreferences;
import android.provider.Settings;

import app.api.MediaUploader;
import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import app.config.AppConfig;
import app.media.AppHelper;
import io.mytag.mytagio.activity.UserOtpActivityNew;
import io.mytag.mytagio.dev.R;

import org.json.JSONObject;

public class OtpVerifyCallback implements ResultCallback {
    public final UserOtpActivityNew activity;
    
    public OtpVerifyCallback(UserOtpActivityNew activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(boolean success, Object result) {
        // A false result and a null payload both go to the failure branch at the end.
        if (success && result != null) {

            activity.getProgressDialog().dismiss();
            activity.showSnackbar(activity.getString(R.string.message_otp_verification_success));

            JSONObject responseObject = (JSONObject) result;

            String authToken = AppHelper.getStringOrEmpty(responseObject, "appToken");
            String deviceName = AppHelper.getStringOrEmpty(responseObject, "deviceName");
            String officeName = AppHelper.getStringOrEmpty(responseObject, "officeName");
            String locale = AppHelper.getStringOrEmpty(responseObject, "locale");
            String officeTimestamp = AppHelper.getStringOrEmpty(responseObject, "office_timezone");
            String countryCode = AppHelper.getStringOrEmpty(responseObject, "country_code");
            int formsEnabledInt = AppHelper.getIntOrZero(responseObject, "fullSchedule");
            int emergencyEnabledInt = AppHelper.getIntOrZero(responseObject, "emergency_call");
            int qrEnabledInt = AppHelper.getIntOrZero(responseObject, "qr");
            int popEnabledInt = AppHelper.getIntOrZero(responseObject, "pop");
            int broadcastEnabledInt = AppHelper.getIntOrZero(responseObject, "broadcast");
            int qualityAuditEnabledInt = AppHelper.getIntOrZero(responseObject, "quality_audit");
            int potEnabledInt = AppHelper.getIntOrZero(responseObject, "pot");

            // A feature counts as enabled only when its value is exactly 1. For example, 2 or 0
            // leaves that feature disabled.
            boolean formsEnabledBoolean = formsEnabledInt == 1;
            boolean emergencyEnabledBoolean = emergencyEnabledInt == 1;
            boolean popEnabledBoolean = popEnabledInt == 1;
            boolean qrEnabledBoolean = qrEnabledInt == 1;
            boolean qualityAuditEnabledBoolean = qualityAuditEnabledInt == 1;
            boolean broadcastEnabledBoolean = broadcastEnabledInt == 1;
            boolean potEnabledBoolean = potEnabledInt == 1;

            // Device and office names are written only when they are non-blank, so an empty value
            // keeps whatever was saved earlier. Locale, timezone and country code below are
            // written every time.
            if (AppHelper.isNotBlank(deviceName)) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
                editor.putString("INIT_DEVICE_NAME", deviceName);
                editor.commit();
            }
            if (AppHelper.isNotBlank(officeName)) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
                editor.putString("INIT_OFFICE_NAME", officeName);
                editor.commit();
            }
            PrefsStore.setLocale(activity, locale);
            PrefsStore.setOfficeTimestamp(activity, officeTimestamp);
            PrefsStore.setCountryCode(activity, countryCode);
            // The country code is written a second time, directly under INIT_CODE in the same
            // preferences file.
            SharedPreferences.Editor codeEditor = activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
            codeEditor.putString("INIT_CODE", countryCode);
            codeEditor.commit();
            PrefsStore.getOfficeTimestamp(activity);

            // Without a token, none of the feature flags are saved, and the else branch at the end
            // shows its snackbar.
            if (AppHelper.isNotBlank(authToken)) {
                PrefsStore.setPocStatus(activity, formsEnabledBoolean);
                PrefsStore.setPopStatus(activity, popEnabledBoolean);
                PrefsStore.setEmergencyStatus(activity, emergencyEnabledBoolean);
                PrefsStore.setQrReadStatus(activity, qrEnabledBoolean);
                PrefsStore.setQualityAuditStatus(activity, qualityAuditEnabledBoolean);
                PrefsStore.setBroadcastStatus(activity, broadcastEnabledBoolean);
                PrefsStore.setPotStatus(activity, potEnabledBoolean);

                boolean tokenSaved;
                // tokenSaved takes the return value of commit(), which is false when the write to
                // storage fails.
                if (!AppHelper.isNotBlank(authToken)) {
                    tokenSaved = false;
                } else {
                    SharedPreferences.Editor tokenEditor = activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
                    tokenEditor.putString("INIT_USER_AUTHORIZATION_TOKEN", authToken);
                    tokenSaved = tokenEditor.commit();
                }

                // The translation request is sent only after the token is committed. A failed
                // commit shows a snackbar, and the flow stops there.
                if (tokenSaved) { 

                    MediaUploader multilingualRequestHelper = new MediaUploader(activity);
                    String URL = AppConfig.Endpoints.translateStringsEndpoint;

                    JSONObject object2 = new JSONObject();
                    try {
                        // The body carries ANDROID_ID and the locale saved above. An exception
                        // while building it is caught and ignored, so the request still goes out
                        // with whatever fields were added before the throw.
                        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        object2.put("deviceid", deviceId);
                        object2.put("locale", PrefsStore.getLocale(activity));
                    } catch (Exception e) {
                        e.getMessage();
                    }

                    ResourceSyncCallback resourceSyncCallback = new ResourceSyncCallback(activity);
                    // ResourceSyncCallback receives the reply and carries the login flow on to the
                    // dashboard.
                    multilingualRequestHelper.sendJsonRequest(1, URL, object2, resourceSyncCallback);
                } else {
                    activity.showSnackbar(activity.getString(R.string.message_failed_to_save_auth_token));
                }
            } else {
                activity.showSnackbar(activity.getString(R.string.message_invalid_auth_token_received));
            }
        } else {
            // Reached when verification failed or returned no payload: the dialog closes and a
            // failure snackbar is shown.
            activity.getProgressDialog().dismiss();
            activity.showSnackbar(activity.getString(R.string.message_otp_verification_failed));
        }
    }
}

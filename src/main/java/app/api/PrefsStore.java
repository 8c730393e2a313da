/*
 * Static reads and writes of app settings held in one SharedPreferences file, opened anew on every
 * call with mode 0, the private mode. Each setter writes one key and returns the result of
 * commit(), which writes synchronously, and several string setters first pass their value through
 * AppHelper.isNotBlank and return false without writing when it fails. Getters return a fixed
 * default when a key is missing, and clearAll removes every key in the file. Some keys, such as
 * the guard name, SOS number, theme status and authorization token, are only read here.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;

import app.media.AppHelper;

public class PrefsStore {
    public static String defaultValue = "0";
    /** "1" while the guard name is being typed, "0" otherwise (GuardNameDialog). */
    public static String clickReset = "0";

    public static boolean setAppOpenStatus(Context context, boolean value) {
        // Boolean setters share this pattern: open an editor on the shared file, put one flag and
        // commit, so true means the value was written to storage.
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_APP_OPEN_STATUS", value);
        return editor.commit();
    }
    /**
     * String setters put their value under their own key in the same file and return the result
     * of commit().
     */
    public static boolean setAverage(Context context,String average) {
        // No check here, so an empty average is stored as given and getAverage then returns it
        // rather than its own default.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_AVERAGE", average).commit();
    }

    public static boolean setBroadcastStatus(Context context, boolean value) {
        // Written with the same editor-and-commit pattern as the other flags; there is no matching
        // getter in this class.
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_BROADCAST_STATUS", value);
        return editor.commit();
    }

    public static boolean setChannelList(Context context, boolean value) {
        // Stores a boolean under a key whose getter, if any, is not in this class.
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_CHANNEL_LIST", value);
        return editor.commit();
    }


    public static boolean setCountryCode(Context context, String str) {
        // When AppHelper.isNotBlank rejects the value, nothing is written, the earlier country
        // code stays, and false is returned just as for a failed commit.
        if (!AppHelper.isNotBlank(str)) {
            return false;
        }
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_COUNTRY_CODE", str).commit();
    }

    public static boolean setEmergencyStatus(Context context, boolean value) {
        // Flag setter with no getter here; commit blocks until the value is written.
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_EMERGENCY_STATUS", value);
        return editor.commit();
    }

    public static boolean setFcmToken(Context context, String str) {
        // Unchecked: per SharedPreferences, putString with null removes the key, after which
        // getFcmToken returns "".
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_FCM_TOKEN", str).commit();
    }

    public static boolean setFilterEnabled(Context context, boolean value) {
        // Writes INIT_FILTER; getFilterType reads a different key, INIT_FILTER_TYPE.
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_FILTER", value);
        return editor.commit();
    }

    public static boolean setFilterType(Context context, String filterType) {
        // Any string is accepted, including an empty one, which would then be returned instead of
        // getFilterType's default "0".
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_FILTER_TYPE", filterType).commit();
    }

    public static boolean setPotTimestamp(Context context, String str) {
        // Timestamps are stored as strings exactly as given, with no blank check, unlike
        // setOfficeTimestamp.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_POT_TIMESTAMP", str).commit();
    }

    public static boolean setSyncTimestamp(Context context, String str) {
        // Overwrites the value getSyncTimestamp reads; an empty string stored here is
        // indistinguishable from the getter's "" default.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_SYNC_TIMESTAMP", str).commit();
    }

    public static boolean setLocale(Context context, String str) {
        // A value rejected by AppHelper.isNotBlank leaves the saved locale unchanged and returns
        // false.
        if (!AppHelper.isNotBlank(str)) {
            return false;
        }
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_LOCALE", str).commit();
    }

    public static boolean setPasscode(Context context, String str) {
        // The passcode is stored only if AppHelper.isNotBlank accepts it; otherwise the previous
        // passcode stays and false is returned.
        if (!AppHelper.isNotBlank(str)) {
            return false;
        }
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_PASSCODE", str).commit();
    }

    public static boolean setOfficeTimestamp(Context context, String str) {
        // Guarded like the other checked setters, so a rejected timestamp never replaces a stored
        // one.
        if (!AppHelper.isNotBlank(str)) {
            return false;
        }
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_OFFICE_TIMESTAMP", str).commit();
    }

    public static boolean setPolCheckDate(Context context, String str) {
        // Returns false without touching storage when the date fails AppHelper.isNotBlank.
        if (!AppHelper.isNotBlank(str)) {
            return false;
        }
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_POL_CHECK_DATE", str).commit();
    }

    public static boolean setPotStatus(Context context, boolean value) {
        // Same key-per-flag pattern; the status is kept as a boolean, not a string.
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_POT_STATUS", value);
        return editor.commit();
    }

    public static boolean setPatrolId(Context context, String str) {
        // A rejected id leaves the stored patrol id in place and reports false.
        if (!AppHelper.isNotBlank(str)) {
            return false;
        }
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_PATROL_ID", str).commit();
    }

    public static boolean setPocStatus(Context context, boolean value) {
        // Boolean flag written synchronously through commit().
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_POC_STATUS", value);
        return editor.commit();
    }

    public static boolean setPopStatus(Context context, boolean value) {
        // Boolean flag written synchronously through commit().
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_POP_STATUS", value);
        return editor.commit();
    }

    public static boolean setQrReadStatus(Context context, boolean value) {
        // Boolean flag written synchronously through commit().
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_QRREAD_STATUS", value);
        return editor.commit();
    }

    public static boolean setQualityAuditStatus(Context context, boolean value) {
        // Boolean flag written synchronously through commit().
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("INIT_QUALITY_AUDIT_STATUS", value);
        return editor.commit();
    }

    public static boolean setProperty(Context context, String str) {
        // No blank check; getProperty returns whatever was last written here, or "" if nothing
        // was.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_PROPERTY", str).commit();
    }

    public static boolean setSwipeNumber(Context context, String swipeNumber) {
        // Paired with getSwipeNumber, which falls back to "0" while nothing has been saved.
        if (!AppHelper.isNotBlank(swipeNumber)) {
            return false;
        }
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_SWIPE_NUMBER", swipeNumber).commit();
    }

    public static boolean setQualityQuestionTimestamp(Context context, String str) {
        // Writes the key getSyncQualityTimestamp reads; no blank check is made.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_QUALITYQUESTION_TIMESTAMP", str).commit();
    }

    public static boolean setQuestionStatus(Context context, String str) {
        // Stores a string status, not a boolean, with no check on the value.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_QUESTION_STATUS", str).commit();
    }

    public static boolean setLastCheckDate(Context context, String str) {
        // A rejected date returns false and keeps the previous one.
        if (!AppHelper.isNotBlank(str)) {
            return false;
        }
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_LAST_CHECK_DATE", str).commit();
    }

    public static boolean setVersionCode(Context context,String versionCode) {
        // The version code is kept as a string and is written only when AppHelper.isNotBlank
        // accepts it.
        if (!AppHelper.isNotBlank(versionCode)) {
            return false;
        }
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit().putString("INIT_VERSION_CODE", versionCode).commit();
    }

    public static boolean clearAll(Context context) {
        // Removes every key in the file at once, including the authorization token, so afterwards
        // each getter returns its default, e.g. getThemeStatus true and getUserAuthorizationToken
        // null.
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.clear();
        return editor.commit();
    }

    public static boolean getAppOpenStatus(Context context) {
        // Defaults to false until setAppOpenStatus or saveAppOpenStatus writes the flag.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_APP_OPEN_STATUS", false);
    }

    public static String getAverage(Context context) {
        // String getters default to "" unless stated otherwise.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_AVERAGE", "");
    }

    public static String getCountryCode(Context context) {
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_COUNTRY_CODE", "");
    }

    public static String getFcmToken(Context context) {
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_FCM_TOKEN", "");
    }

    public static String getFilterType(Context context) {
        // Defaults to "0", not "", when no filter type is stored.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_FILTER_TYPE", "0");
    }

    public static String getGuardName(Context context) {
        // Reads GUARD_NAME, a key without the INIT_ prefix that no setter in this class writes.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("GUARD_NAME", "");
    }

    public static String getSyncTimestamp(Context context) {
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_SYNC_TIMESTAMP", "");
    }

    public static boolean getThemeStatus(Context context) {
        // Defaults to true while the key is absent; no setter for it is in this class.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_THEME_STATUS", true);
    }

    public static String getLocale(Context context) {
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_LOCALE", "");
    }

    public static String getPasscode(Context context) {
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_PASSCODE", "");
    }

    public static String getOfficeTimestamp(Context context) {
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_OFFICE_TIMESTAMP", "");
    }

    public static String getProperty(Context context) {
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_PROPERTY", "");
    }

    public static String getSosNumber(Context context) {
        // No setter for this key is in this class; returns "" until one is stored.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_SOS_NUMBER", "");
    }

    public static String getSwipeNumber(Context context) {
        // Defaults to "0" rather than "", the value a reader sees before setSwipeNumber succeeds.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_SWIPE_NUMBER", "0");
    }

    /**
     * The time of the last audit question sync, which setQualityQuestionTimestamp writes.
     */
    public static String getSyncQualityTimestamp(Context context) {
        // Defaults to "0", unlike getSyncTimestamp, which defaults to "".
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_QUALITYQUESTION_TIMESTAMP", "0");
    }

    public static String getUserAuthorizationToken(Context context) {
        // Returns null, not "", when absent; the paged requests append it straight after "Bearer
        // ".
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_USER_AUTHORIZATION_TOKEN", (String) null);
    }

    public static boolean getAppLockdownPreference(Context context) {
        // Defaults to true until setAppLockdownPreference stores a value.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("APP_LOCKDOWN_PREFERENCE", true);
    }

    public static boolean getUserOfflinePreference(Context context) {
        // Defaults to true when nothing has been stored.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("USER_OFFLINE_PREFERENCE", true);
    }

    public static boolean setAppLockdownPreference(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("APP_LOCKDOWN_PREFERENCE", value);
        return editor.commit();
    }

    public static boolean setUserOfflinePreference(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        editor.putBoolean("USER_OFFLINE_PREFERENCE", value);
        return editor.commit();
    }

    public static boolean saveAppOpenStatus(Context context, boolean z) {
        // Writes the same key as setAppOpenStatus in the same way, so whichever call runs last
        // decides the stored flag.
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        edit.putBoolean("INIT_APP_OPEN_STATUS", z);
        return edit.commit();
    }
}

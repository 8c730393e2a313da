/*
 * Reads and writes start-up values in the private SharedPreferences file SHARED_PREFERENCE_IO_TAG:
 * a message count, a channel id, a channel name and a boolean under INIT_CALL_API. Each setter
 * opens its own editor and calls commit, which writes synchronously and returns whether the write
 * succeeded.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    public final String getInitMsgCount(Context context) {
        // Returns "0" when no count has been stored; the count is kept as a string, not an int.
        return context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_MSG_COUNT", "0");
    }

    public final boolean setInitCallApi(Context context, boolean calleAPI) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        edit.putBoolean("INIT_CALL_API", calleAPI);
        return edit.commit();
    }

    public final boolean setInitChannelId(Context context, int channelId) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        edit.putInt("INIT_CHANNEL_ID", channelId);
        return edit.commit();
    }

    public final boolean setInitChannelName(Context context, String channelName) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        edit.putString("INIT_CHANNEL_NAME", channelName);
        return edit.commit();
    }

    public final boolean setInitMsgCount(Context context, String msgCount) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
        edit.putString("INIT_MSG_COUNT", msgCount);
        return edit.commit();
    }
}

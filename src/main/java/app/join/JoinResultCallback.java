/*
 * Handles the outcome of a join-channel request for the join screen. A failure hides the loader
 * and shows an error snackbar. A success records the first join time once in shared preferences,
 * then fetches the channel list from the server. In that fetch's callback it reports success,
 * hides the loader, clears the code field and reloads the channels, and for locales other than
 * en_GB it re-applies translated texts afterwards.
 */
package app.join;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.widget.EditText;

import app.api.PrefsStore;
import app.audit.ui.LoaderDialog;
import app.audit.ui.ResultCallback;
import app.media.AppHelper;
import app.notification.api.NotificationRequests;
import app.translation.TranslationCallback;
import app.translation.Translator;

import io.mytag.mytagio.broadCastService.view.JoinChannelActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class JoinResultCallback implements ResultCallback {
    public final JoinChannelActivity activity;

    public JoinResultCallback(JoinChannelActivity joinChannelActivity) {
        this.activity = joinChannelActivity;
    }

    @Override // app.audit.ui.ResultCallback
    public void onResult(boolean success, Object result) {
        // result is never read; only the success flag chooses the path.
        if (!success) {
            LoaderDialog loader = this.activity.getLoader();
            if (loader != null) {
                loader.hide();
            }
            this.activity.showSnackbar("Failed to join the channel");
            return;
        }
        Context context = this.activity;
        // Remember when the first channel was joined
        if (!context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getBoolean("INIT_JOIN", false)) {
            Context timestampContext = this.activity;
            String timestamp = AppHelper.getEpochSecondsText().toString();
            SharedPreferences.Editor editor = timestampContext.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
            editor.putString("JOIN_TIMESTAMP", timestamp);
            editor.commit();
            Context flagContext = this.activity;
            SharedPreferences.Editor flagEditor = flagContext.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
            flagEditor.putBoolean("INIT_JOIN", true);
            flagEditor.commit();
        }
        // The callback ignores its loaded flag. The success snackbar and the cleanup therefore run
        // even when the list fetch itself fails.
        new NotificationRequests().fetchChannelList(this.activity, false, 0, new ResultCallback() {
            @Override // app.audit.ui.ResultCallback
            public void onResult(boolean loaded, Object data) {
                JoinResultCallback.this.activity.showSnackbar("Joined Successfully");
                LoaderDialog loader = JoinResultCallback.this.activity.getLoader();
                if (loader != null) {
                    loader.hide();
                }
                // Both the field and its text are null-checked before clearing.
                EditText editText = JoinResultCallback.this.activity.joinCodeInput;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                }
                JoinResultCallback.this.activity.loadChannels();
                // For locales other than en_GB, updateTexts runs only after the "broadcast"
                // strings have loaded; en_GB skips this step.
                if (!Intrinsics.areEqual(PrefsStore.getLocale(JoinResultCallback.this.activity), "en_GB")) {
                    Translator.getInstance().load("broadcast", JoinResultCallback.this.activity, new TranslationCallback() {
                        @Override // app.translation.TranslationCallback
                        public void onLoaded(HashMap<String, String> hashMap) {
                            JoinChannelActivity joinChannelActivity = JoinResultCallback.this.activity;
                            joinChannelActivity.updateTexts();
                        }
                    });
                }
            }
        });
    }
}

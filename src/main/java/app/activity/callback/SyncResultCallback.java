/*
 * Reacts to the end of a sync. On success, it opens the POT property screen with request code 109
 * only when launchPot was requested. On failure, it closes any showing loading dialog and shows a
 * sync-failed error plus an internet-connection info message. For the en_GB locale the texts come
 * from bundled string resources; for other locales they come from the "home" translation section.
 */
package app.activity.callback;

import android.content.Intent;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import app.translation.TranslationCallback;
import app.translation.Translator;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.potModule.view.POTPropertyActivity;

import java.util.HashMap;

public class SyncResultCallback implements ResultCallback {

    /**
     * When true, a successful sync moves straight on to the POT property screen.
     */
    public final boolean launchPot;

    public final HomeDashboardView dashboard;

    public SyncResultCallback(HomeDashboardView dashboard, boolean launchPot) {
        this.dashboard = dashboard;
        this.launchPot = launchPot;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            if (launchPot) {
                // On success, the loading dialog is dismissed only on this path; otherwise it is
                // left as it is.
                dashboard.getLoadingDialog().dismiss();
                Intent intent = new Intent(dashboard, POTPropertyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                dashboard.startActivityForResult(intent, 109);
            }
        } else {
            if(dashboard.getLoadingDialog()!=null && dashboard.getLoadingDialog().isShowing())
                dashboard.getLoadingDialog().dismiss();
            String localeCode = PrefsStore.getLocale(dashboard.context);
            // getLocale must return a non-null code here, since equals is called on it.
            if (localeCode.equals("en_GB")) {
                dashboard.showErrorMessage(dashboard.getResources().getString(R.string.text_sync_failed));
                dashboard.showInfoMessage(dashboard.getResources().getString(R.string.message_internet_connection_failed));
            } else {
                // The translated messages are shown only from this callback, once the "home"
                // translations have loaded.
                Translator.getInstance().load("home", dashboard, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> translations) {
                        final Translator translator = Translator.getInstance();
                        dashboard.showErrorMessage(translator.translate("text_sync_failed", dashboard.context));
                        dashboard.showInfoMessage(translator.translate("message_internet_connection_failed", dashboard.context));
                    }
                });
            }
        }
    }
}

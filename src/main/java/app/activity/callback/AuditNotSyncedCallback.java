/*
 * Shows the dashboard a localized "audit_not_synced" message once translations finish loading. The
 * map passed to onLoaded is ignored; the text comes from the Translator singleton instead.
 */
package app.activity.callback;

import app.translation.TranslationCallback;
import app.translation.Translator;
import io.mytag.mytagio.activity.HomeDashboardView;

import java.util.HashMap;

public class AuditNotSyncedCallback implements TranslationCallback {
    public final HomeDashboardView dashboard;
    
    public AuditNotSyncedCallback(HomeDashboardView dashboard) {
        this.dashboard = dashboard;
    }
    
    @Override
    public void onLoaded(HashMap<String, String> translations) {
        dashboard.showMessage(Translator.getInstance().translate("audit_not_synced", dashboard.context));
    }
}

/*
 * Shows the dashboard a localized "pot_not_synced" message once translations load. The loaded map
 * is ignored; the text comes from the Translator singleton.
 */
package app.activity.callback;

import app.translation.TranslationCallback;
import app.translation.Translator;
import io.mytag.mytagio.activity.HomeDashboardView;

import java.util.HashMap;

public class PotNotSyncedCallback implements TranslationCallback {
    public final HomeDashboardView dashboard;
    
    public PotNotSyncedCallback(HomeDashboardView dashboard) {
        this.dashboard = dashboard;
    }
    
    @Override
    public void onLoaded(HashMap<String, String> translations) {
        dashboard.showMessage(Translator.getInstance().translate("pot_not_synced", dashboard.context));
    }
}

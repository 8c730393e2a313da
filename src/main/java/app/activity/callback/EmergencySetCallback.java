/*
 * Once translations load, shows the dashboard an info message with the translated "emergency_set"
 * text. The text is read through the Translator singleton, not from the map passed in.
 */
package app.activity.callback;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;
import io.mytag.mytagio.activity.HomeDashboardView;

public class EmergencySetCallback implements TranslationCallback {

    public final HomeDashboardView dashboard;

    public EmergencySetCallback(HomeDashboardView dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        dashboard.showInfoMessage(Translator.getInstance().translate("emergency_set", dashboard.context));
    }
}

/*
 * Once translations have loaded, shows the translated "offline_mode_on" text on the dashboard
 * view. The loaded texts map is not read; the text comes from the Translator singleton instead.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.HomeDashboardView;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public class OfflineModeCallback implements TranslationCallback {
    public final HomeDashboardView view;

    public OfflineModeCallback(HomeDashboardView view) {
        this.view = view;
    }

    @Override
    public void onLoaded(HashMap<String, String> texts) {
        view.showMessage(Translator.getInstance().translate("offline_mode_on", view.context));
    }
}

/*
 * On translation load, displays the "error_survey" message through the host survey adapter's
 * snackbar, reading the text via Translator and the adapter's context, not the given map.
 */
package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

public class SurveyErrorHandlerD2 implements TranslationCallback {
    public final SurveyAdapter host;

    public SurveyErrorHandlerD2(SurveyAdapter host) {
        this.host = host;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        host.showSnackbar(Translator.getInstance().translate("error_survey", host.context));
    }
}

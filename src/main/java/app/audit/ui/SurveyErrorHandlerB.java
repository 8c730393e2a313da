/*
 * When translations finish loading, shows the host survey adapter's snackbar with the translated
 * "error_survey" message; the map handed to onLoaded is not read.
 */
package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

public class SurveyErrorHandlerB implements TranslationCallback {
    public final SurveyAdapter host;

    public SurveyErrorHandlerB(SurveyAdapter host) {
        this.host = host;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        host.showSnackbar(Translator.getInstance().translate("error_survey", host.context));
    }
}

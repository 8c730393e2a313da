/*
 * After translations load, shows a snackbar on the host survey adapter with the
 * "failed_add_survey_error" text, fetched from the Translator singleton, not the passed map.
 */
package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

public class AddSurveyErrorHandler implements TranslationCallback {
    public final SurveyAdapter host;

    public AddSurveyErrorHandler(SurveyAdapter host) {
        this.host = host;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        host.showSnackbar(Translator.getInstance().translate("failed_add_survey_error", host.context));
    }
}

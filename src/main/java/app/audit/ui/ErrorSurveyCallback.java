/*
 * Once Translator finishes loading, shows the translated error_survey message through the owning
 * SurveyAdapter's showSnackbar. The loaded map is not read; the text comes from the Translator
 * singleton.
 */
package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

public class ErrorSurveyCallback implements TranslationCallback {
    public final SurveyAdapter owner;

    public ErrorSurveyCallback(SurveyAdapter surveyAdapter) {
        this.owner = surveyAdapter;
    }

    @Override // app.translation.TranslationCallback
    public void onLoaded(HashMap<String, String> hashMap) {
        Translator translator = Translator.getInstance();
        SurveyAdapter surveyAdapter = this.owner;
        surveyAdapter.showSnackbar(translator.translate("error_survey", surveyAdapter.context));
    }
}

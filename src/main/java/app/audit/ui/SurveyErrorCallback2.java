/*
 * Translation callback that, once translations load, shows the translated error_survey text in the
 * survey's snackbar. The passed map is not read; the text comes from the Translator singleton.
 */
package app.audit.ui;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public class SurveyErrorCallback2 implements TranslationCallback {
    public final SurveyAdapter survey;

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        Translator translator = Translator.getInstance();
        this.survey.showSnackbar(translator.translate("error_survey", this.survey.context));
    }

    public SurveyErrorCallback2(SurveyAdapter survey) {
        this.survey = survey;
    }
}

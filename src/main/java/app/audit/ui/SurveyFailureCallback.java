/*
 * After translations load, shows the failed_add_survey_error text as a snackbar on the given
 * SurveyAdapter. The text is looked up through the Translator singleton, and the map passed to
 * onLoaded is not read.
 */
package app.audit.ui;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public class SurveyFailureCallback implements TranslationCallback {
    public final SurveyAdapter fragment;

    public SurveyFailureCallback(SurveyAdapter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {


                Translator translator = Translator.getInstance();
                fragment.showSnackbar(translator.translate("failed_add_survey_error", fragment.context));
            }



}

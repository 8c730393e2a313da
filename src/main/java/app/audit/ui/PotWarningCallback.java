/*
 * Once translations load, shows the pot_warning text as a snackbar on the given SurveyAdapter. The
 * text is read through the Translator singleton, not from the map passed to onLoaded.
 */
package app.audit.ui;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public class PotWarningCallback implements TranslationCallback {
    public final SurveyAdapter fragment;

    public PotWarningCallback(SurveyAdapter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {


                Translator translator = Translator.getInstance();
                fragment.showSnackbar(translator.translate("pot_warning", fragment.context));
            }



}

/*
 * After translations load, translates error_survey with the owning AuditAdapter's context and
 * passes it to that adapter's showSnackbar, so the error appears only then.
 */
package app.audit.ui;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public class SurveyErrorCallback implements TranslationCallback {
    public final AuditAdapter owner;

    public SurveyErrorCallback(AuditAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        Translator translator = Translator.getInstance();
        String msg = translator.translate("error_survey", owner.context);
        owner.showSnackbar(msg);
    }
}

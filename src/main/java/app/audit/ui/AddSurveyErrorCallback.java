/*
 * Shows the owning AuditAdapter's snackbar with the translated failed_add_survey_error text once
 * translations load; it ignores the passed dictionary and reads the text from the Translator
 * singleton.
 */
package app.audit.ui;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public class AddSurveyErrorCallback implements TranslationCallback {
    public final AuditAdapter owner;

    public AddSurveyErrorCallback(AuditAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(HashMap<String, String> dict) {
        Translator l10n = Translator.getInstance();
        owner.showSnackbar(l10n.translate("failed_add_survey_error", owner.context));
    }
}

/*
 * After the translation load finishes, shows the "error_survey" translation in a snackbar via
 * AuditAdapter.showSnackbar. The string comes from Translator.getInstance(), and the loaded map
 * argument is ignored.
 */
package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

public class SurveyErrorHandlerE implements TranslationCallback {
    public final AuditAdapter handler;

    public SurveyErrorHandlerE(AuditAdapter handler) {
        this.handler = handler;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        Translator translator = Translator.getInstance();
        handler.showSnackbar(translator.translate("error_survey", handler.context));
    }
}

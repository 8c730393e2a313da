/*
 * Once translations load, it puts the translated capture_image_text into captureText on the
 * adapter of the owning SurveyViewHolder. It reads the value from the Translator singleton, not
 * from the passed dictionary.
 */
package app.audit.ui;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public class CaptureTextCallback implements TranslationCallback {
    public final SurveyAdapter.SurveyViewHolder owner;

    public CaptureTextCallback(SurveyAdapter.SurveyViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(HashMap<String, String> dict) {
        Translator l10n = Translator.getInstance();
        owner.adapter.captureText = l10n.translate("capture_image_text", owner.adapter.context);
    }
}

package app.audit.ui;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public class CaptureTextCallback implements TranslationCallback {
    public final AnswerFragment.SurveyViewHolder owner;

    public CaptureTextCallback(AnswerFragment.SurveyViewHolder owner) {
        this.owner = owner;
    }

    /**
     * captureText is set only once translations load. Until then it keeps its previous value.
     */
    @Override
    public void onLoaded(HashMap<String, String> dict) {
        Translator l10n = Translator.getInstance();
        owner.this$0.captureText = l10n.translate("capture_image_text", owner.this$0.context);
    }
}

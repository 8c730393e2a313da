/*
 * Once translations load, stores the translated "retake_image_text" in the adapter's retakeText
 * field. It changes no view here and reads the text from the Translator singleton, not from the
 * passed map.
 */
package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

public class RetakeImageTextCallback implements TranslationCallback {
    public final SurveyAdapter.SurveyViewHolder holder;

    public RetakeImageTextCallback(SurveyAdapter.SurveyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        Translator translator = Translator.getInstance();
        holder.adapter.retakeText = translator.translate(
                "retake_image_text",
                holder.adapter.context
        );
    }
}

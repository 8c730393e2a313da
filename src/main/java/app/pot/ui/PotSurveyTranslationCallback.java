/*
 * Runs after the Translator has loaded a language set, and stores the translated "pot_description"
 * text in POTSurveyActivity.potDescription.
 */
package app.pot.ui;

import app.translation.TranslationCallback;
import app.translation.Translator;

import io.mytag.mytagio.potModule.view.POTSurveyActivity;

import java.util.HashMap;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class PotSurveyTranslationCallback implements TranslationCallback {

    public final POTSurveyActivity activity;

    public PotSurveyTranslationCallback(POTSurveyActivity activity) {
        this.activity = activity;
    }

    /**
     * The text comes from the Translator singleton with the application context. checkNotNull
     * throws if the lookup returns null, so potDescription is never set to null here.
     */
    @Override
    public final void onLoaded(HashMap<String, String> data) {
        Translator langManager = Translator.getInstance();
        String potDescription = langManager.translate("pot_description", this.activity.getApplicationContext());
        Intrinsics.checkNotNullExpressionValue(potDescription, "langManager.getTranslati…tion, applicationContext)");

        POTSurveyActivity activity = this.activity;
        Objects.requireNonNull(activity);
        Intrinsics.checkNotNullParameter(potDescription, "<set-?>");
        activity.potDescription = potDescription;
    }

}

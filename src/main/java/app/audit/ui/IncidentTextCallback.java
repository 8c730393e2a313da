/*
 * Once translations load, stores the translated report_incident_text string in the reportText
 * field of the adapter that owns the given SurveyAdapter view holder.
 */
package app.audit.ui;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public class IncidentTextCallback implements TranslationCallback {
    public final SurveyAdapter.SurveyViewHolder owner;

    public IncidentTextCallback(SurveyAdapter.SurveyViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        Translator translator = Translator.getInstance();
        owner.adapter.reportText = translator.translate("report_incident_text", owner.adapter.context);
    }
}

package app.audit.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.config.AppConfig;
import io.mytag.mytagio.activity.IncidentReportActivity;

/**
 * Opens the incident report screen for the survey in owner.this$0, passing its question set id,
 * tag id, note and url. The result returns with request code 10005, and the context must be an
 * Activity.
 */
public class IncidentReportClickListener implements View.OnClickListener {
    public final AnswerFragment.SurveyViewHolder owner;

    public IncidentReportClickListener(AnswerFragment.SurveyViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String url = owner.this$0.tagUrl;
        boolean offlineMode = AppConfig.offlineMode;
        Intent i = new Intent(owner.this$0.context, IncidentReportActivity.class);
        i.putExtra("PROPERTY_NAME_IDENTIFIER", "<PLACEHOLDER Not defined as of now.>");
        i.putExtra("INCIDENT_TYPE_IDENTIFIER", "SURVEY_INCIDENT_IDENTIFIER");
        i.putExtra("QUESTION_SET_IDENTIFIER", owner.this$0.survey.getQuestionSetId());
        i.putExtra("tagid", owner.this$0.survey.getTagId());
        i.putExtra("tagnote", owner.this$0.survey.getTagNote());
        i.putExtra("tagurl", owner.this$0.tagUrl);
        i.putExtra("address", "");
        ((Activity) owner.this$0.context).startActivityForResult(i, 10005);
    }
}

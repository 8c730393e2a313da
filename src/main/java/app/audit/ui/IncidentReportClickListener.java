package app.audit.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import io.mytag.mytagio.activity.IncidentReportActivity;

/**
 * Opens the incident report screen for the survey in owner.adapter, passing its question set id,
 * tag id, note and url. The result returns with request code 10005, and the context must be an
 * Activity.
 */
public class IncidentReportClickListener implements View.OnClickListener {
    public final SurveyAdapter.SurveyViewHolder owner;

    public IncidentReportClickListener(SurveyAdapter.SurveyViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String url = owner.adapter.tagUrl;
        Intent i = new Intent(owner.adapter.context, IncidentReportActivity.class);
        i.putExtra("PROPERTY_NAME_IDENTIFIER", "<PLACEHOLDER Not defined as of now.>");
        i.putExtra("INCIDENT_TYPE_IDENTIFIER", "SURVEY_INCIDENT_IDENTIFIER");
        i.putExtra("QUESTION_SET_IDENTIFIER", owner.adapter.survey.getQuestionSetId());
        i.putExtra("tagid", owner.adapter.survey.getTagId());
        i.putExtra("tagnote", owner.adapter.survey.getTagNote());
        i.putExtra("tagurl", owner.adapter.tagUrl);
        i.putExtra("address", "");
        ((Activity) owner.adapter.context).startActivityForResult(i, 10005);
    }
}

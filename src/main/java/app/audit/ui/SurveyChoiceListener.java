/*
 * Keeps a question's multi-choice state in step as each box in the dialog is ticked or cleared. It
 * edits the selection lists shared with SurveyDoneListener and rebuilds the adapter's scoreTotal
 * and answered count from every current selection. It then either hands a ticked escalated option
 * to IncidentReportActivity or records the change on the question, passing the new score to
 * SurveyAuditActivity and the answer to the adapter. which indexes the arrays and the options
 * list, which the opener built in the same order.
 */
package app.audit.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.activity.SurveyAuditActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.survey.model.IndexedLabel;
import app.survey.model.Option;

public class SurveyChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final ChoiceDialogOpener opener;
    /**
     * The three selection lists hold entries in the order boxes were ticked, not in option order.
     */
    public final ArrayList selectedValues;
    public final String[] values;
    public final String[] labels;
    public final String[] scores;
    public final ArrayList selectedLabels;
    public final ArrayList selectedScores;
    public final ArrayList options;

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        Log.d("OnLCick", "********");

        if (isChecked) {
            this.selectedValues.add(this.values[which]);
            this.selectedLabels.add(this.labels[which]);
            this.selectedScores.add(this.scores[which]);
        } else if (this.selectedValues.contains(this.values[which])) {
            if(!isChecked) {
                this.selectedValues.remove(this.values[which]);
                this.selectedLabels.remove(this.labels[which]);
                this.selectedScores.remove(this.scores[which]);
            }
        }


        // Values and scores are joined with commas and labels with newlines; ticking A and then B
        // gives the labels "A\nB".
        String answerSelected = "";
        String labelSelected = "";
        String scoreSelected = "";
        // The total is zeroed and rebuilt through addToScoreTotal from all current selections on
        // every click, instead of being adjusted by the single change.
        this.opener.rowHolder.adapter.scoreTotal = 0;

        // Stays 0 when nothing is selected or when every selected score is empty; otherwise it
        // becomes the full selection count.
        int totalQuestions = 0;
        for (int i = 0; i < this.selectedValues.size(); i++){
            if (!answerSelected.equals("")) {
                answerSelected = answerSelected + ",";
                labelSelected = labelSelected + "\n";
                scoreSelected = scoreSelected + ",";
            }

            answerSelected = answerSelected + this.selectedValues.get(i);
            labelSelected = labelSelected + this.selectedLabels.get(i);
            scoreSelected = scoreSelected + this.selectedScores.get(i);

            // An empty score adds nothing, in any order. Scores ["3","","2"] end as total 5 and
            // count 3. A non-numeric score makes parseInt throw.
            if(!this.selectedScores.get(i).equals("")){
                this.opener.rowHolder.adapter.addToScoreTotal(Integer.parseInt((String) this.selectedScores.get(i)));
                totalQuestions = this.selectedScores.size();
            }

        }

        String finalAnswerSelected = String.valueOf(totalQuestions);

        // Read from the same index as the arrays, so options must stay aligned with values, labels
        // and scores.
        String selectedValue = ((Option) this.options.get(which)).value;
        String selectedScore = ((Option) this.options.get(which)).score;
        String selectedLabel = ((Option) this.options.get(which)).label;

        if (isChecked)
        {
            // Only the exact string "true" escalates; values such as "TRUE" or "1" take the normal
            // path.
            if(((Option) this.options.get(which)).isEscalated.equals("true")) {

                // The row is also stored in the static AuditAdapter.selectedPosition before the
                // question id is read.
                int selectedQuestionId = AuditAdapter.selectedPosition = this.opener.position;
                int questionId = this.opener.rowHolder.adapter.questions.get(selectedQuestionId).questionId;
                String questionLabel = this.opener.rowHolder.adapter.questions.get(this.opener.position).question;

                // An escalated answer is reported as a non-conformity incident
                Intent intent = new Intent(this.opener.rowHolder.adapter.context, IncidentReportActivity.class);
                intent.putExtra("INCIDENT_TYPE_IDENTIFIER", "AUDIT_NON_CONFORMITY_IDENTIFIER");
                intent.putExtra("PROPERTY_NAME_IDENTIFIER", "<PLACEHOLDER Not defined as of now.>");
                intent.putExtra("QUESTION_SET_IDENTIFIER", this.opener.rowHolder.adapter.survey.questionSetId);
                intent.putExtra("QUESTION_ID_IDENTIFIER", questionId);
                intent.putExtra("QUESTION_IDENTIFIER", questionLabel);
                intent.putExtra("UNIQUE_IDENTIFIER", this.opener.rowHolder.adapter.uniqueId);
                // ANSWER_IDENTIFIER and address both carry the option's value, and labelArray
                // carries the newline-joined labels of all selections.
                intent.putExtra("ANSWER_IDENTIFIER", selectedValue);
                intent.putExtra("tagid", this.opener.rowHolder.adapter.survey.headerHint);
                intent.putExtra("tagnote", this.opener.rowHolder.adapter.survey.titleHint);
                intent.putExtra("tagurl", "");
                intent.putExtra("address", selectedValue);
                intent.putExtra("score", selectedScore);
                intent.putExtra("labelArray", labelSelected);
                intent.putExtra("totalQuestions", totalQuestions);
                intent.putExtra("LABEL_IDENTIFIER", selectedLabel);
                // The context must be an Activity for the launch below, and the result comes back
                // with request code 10006. This branch does not call addSelection or addAnswer, so
                // the question's stored answer is left unchanged.
                Log.d("score2", "answerrr" + selectedScore);
                ((Activity) this.opener.rowHolder.adapter.context).startActivityForResult(intent, 10006);
            } else {

                String parent_question_selected_array = this.opener.rowHolder.adapter.questions.get(this.opener.position).toJsonArrays();
                try {
                    // A selection entry holds the option's value and score with an empty
                    // description and path; unticking builds the same shape for
                    // removeFromSelection.
                    JSONObject object = new JSONObject();
                    object.put("value", selectedValue);
                    object.put("description", "");
                    object.put("path", "");
                    object.put("score", selectedScore);

                    Log.d("JSOINNNNN", "%%%%%%%" + object);

                    if (isChecked) {
                        // The selection is added before toJsonArrays and sumScores are read, so
                        // addAnswer sees the new option. The cast needs
                        // AuditAdapter.surveyCallback to be a SurveyAuditActivity.
                        this.opener.rowHolder.adapter.questions.get(this.opener.position).addSelection(object);
                        ((SurveyAuditActivity) AuditAdapter.surveyCallback).updateScoreList(new IndexedLabel(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, String.valueOf(this.opener.rowHolder.adapter.scoreTotal), totalQuestions));
                        // selectedLabels.toString() uses ArrayList formatting, such as "[A, B]",
                        // not the newline-joined labelSelected.
                        this.opener.rowHolder.adapter.addAnswer(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, this.opener.rowHolder.adapter.questions.get(this.opener.position).toJsonArrays(), this.opener.rowHolder.adapter.questions.get(this.opener.position).sumScores(), this.selectedLabels.toString(), totalQuestions);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {


            // Unticking any option comes here, escalated ones included. Removal runs before the
            // question is read again, so addAnswer gets the reduced selection and sum.
            try {
                JSONObject object = new JSONObject();
                object.put("value", selectedValue);
                object.put("description", "");
                object.put("path", "");
                object.put("score", selectedScore);

                this.opener.rowHolder.adapter.questions.get(this.opener.position).removeFromSelection(object);
                ((SurveyAuditActivity) AuditAdapter.surveyCallback).updateScoreList(new IndexedLabel(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, String.valueOf(this.opener.rowHolder.adapter.scoreTotal), totalQuestions));
                this.opener.rowHolder.adapter.addAnswer(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, this.opener.rowHolder.adapter.questions.get(this.opener.position).toJsonArrays(), this.opener.rowHolder.adapter.questions.get(this.opener.position).sumScores(), this.selectedLabels.toString(), totalQuestions);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The three arrays and options must have the same length and order, because which indexes all
     * of them.
     */
    public SurveyChoiceListener(ChoiceDialogOpener opener, ArrayList selectedValues, String[] values, ArrayList selectedLabels, String[] labels, ArrayList selectedScores, String[] scores, ArrayList options) {

        this.opener = opener;
        this.selectedValues = selectedValues;
        this.values = values;
        this.selectedLabels = selectedLabels ;
        this.labels = labels;
        this.selectedScores = selectedScores;
        this.scores = scores;
        this.options = options;
    }
}

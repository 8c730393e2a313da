/*
 * Finishes a multi-choice dialog when Done is pressed, turning the selections into the row's shown
 * text and the stored answer. If the question's isChanged flag is set, it rebuilds from the
 * question's saved selectedAnswer, swaps the value view back into the row layout and clears the
 * flag. Otherwise it uses the selection lists that SurveyChoiceListener filled during this dialog.
 * Both paths end by calling the adapter's addAnswer and SurveyAuditActivity's updateScoreList for
 * the same question id.
 */
package app.audit.ui;

import android.content.DialogInterface;
import android.util.Log;

import io.mytag.mytagio.activity.SurveyAuditActivity;

import java.util.ArrayList;
import java.util.List;

import app.survey.model.IndexedLabel;
import app.survey.model.QuestionField;

public class SurveyDoneListener implements DialogInterface.OnClickListener {

    public final ChoiceDialogOpener opener;
    public final ArrayList selectedValues;
    public final ArrayList selectedLabels;
    public final ArrayList selectedScores;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cleared first; each branch below sets the final text.
        this.opener.valueView.setText("");

        // isChanged is cleared only at the end of this branch, so the next Done uses the dialog's
        // own selection lists.
        if (this.opener.rowHolder.adapter.questions.get(this.opener.position).isChanged) {

        // Scores come from selectedAnswer.value, not from this dialog's selections.
        List<String> selectedScoresFromHoverMenu = QuestionField.parseScores(this.opener.rowHolder.adapter.questions.get(this.opener.position).selectedAnswer.value);

            String savedAnswer = String.valueOf(this.opener.rowHolder.adapter.questions.get(this.opener.position).selectedAnswer.totalAnsweredQuestions);
            // Labels, unlike the scores, are this dialog's ticks in tick order, so the two lists
            // can differ in count.
            List<String> savedAnswers = this.selectedLabels;

            StringBuilder savedLabels = new StringBuilder();
            // With parsed scores, every label is joined by newlines with none at the end, so
            // labels A and B give "A\nB". An empty score adds 0 and a non-numeric one makes
            // parseInt throw. scoreTotal is not zeroed in this branch, so these amounts add to
            // whatever total is already there.
            if (selectedScoresFromHoverMenu.size() != 0) {
                for (int i = 0; i < selectedScoresFromHoverMenu.size(); i++) {
                    if (selectedScoresFromHoverMenu.get(i).equals("")) {
                        this.opener.rowHolder.adapter.addToScoreTotal(0);
                    } else {
                        this.opener.rowHolder.adapter.addToScoreTotal(Integer.parseInt(selectedScoresFromHoverMenu.get(i).toString()));
                    }
                }

                for (int i = 0; i < savedAnswers.size(); i++) {
                    savedLabels.append(savedAnswers.get(i));
                    if (i < savedAnswers.size() - 1) {
                        savedLabels.append("\n");
                    }
                }
            }else if (selectedScoresFromHoverMenu.size() == 0) {
                // With no parsed scores only the first label is used; an empty selectedLabels
                // leaves it blank.
                if (savedAnswers.size() > 0) {
                    savedLabels.append(savedAnswers.get(0));
                }

            }

            String pleaseSelectText = this.opener.rowHolder.adapter.pleaseSelectText;
            if (pleaseSelectText == null) {
                this.opener.valueView.setText(pleaseSelectText);
            }
            // pleaseSelectText is overwritten with the joined labels, which are shown in valueView
            // further down.
            this.opener.rowHolder.adapter.pleaseSelectText = savedLabels.toString();

            Log.d("HINTVALLLL", "YTYUTUYT" + this.opener.rowHolder.questionLayout.getChildCount());

            // After valueView is taken out, the child now at index 2 is removed if there is one,
            // otherwise the child at index 1. The layout must therefore still hold at least two
            // children.
            this.opener.rowHolder.questionLayout.removeView(this.opener.valueView);
            this.opener.rowHolder.questionLayout.clearDisappearingChildren();
            if (this.opener.rowHolder.questionLayout.getChildAt(2) != null) {
                this.opener.rowHolder.questionLayout.removeViewAt(2);
            } else {
                this.opener.rowHolder.questionLayout.removeViewAt(1);

            }

            // valueView comes back as the last child of questionLayout.
            this.opener.rowHolder.questionLayout.addView(this.opener.valueView);
            this.opener.valueView.setText(this.opener.rowHolder.adapter.pleaseSelectText.replace("", ""));

            Log.d("Totallllll", "$$$$$" + this.opener.rowHolder.adapter.questions.get(this.opener.position).sumScores());
            // The score sum and answered count come from the question here, not from this dialog's
            // lists.
            this.opener.rowHolder.adapter.addAnswer(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, this.opener.rowHolder.adapter.questions.get(this.opener.position).toJsonArrays(), this.opener.rowHolder.adapter.questions.get(this.opener.position).sumScores(), savedLabels.toString(), this.opener.rowHolder.adapter.questions.get(this.opener.position).selectedAnswer.totalAnsweredQuestions);
            ((SurveyAuditActivity) AuditAdapter.surveyCallback).updateScoreList(new IndexedLabel(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, this.opener.rowHolder.adapter.questions.get(this.opener.position).sumScores(), this.opener.rowHolder.adapter.questions.get(this.opener.position).selectedAnswer.totalAnsweredQuestions));


            this.opener.rowHolder.adapter.questions.get(this.opener.position).isChanged = false;
        }else {

            Log.d("##############elseccc", "hfhjf" );

            String answerSelected = "";
            String labelSelected = "";
            String scoreSelected = "";
            // Same rebuild as SurveyChoiceListener: an empty score adds nothing.
            this.opener.rowHolder.adapter.scoreTotal = 0;

            // Stays 0 when nothing is ticked or when every ticked score is empty.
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

                if(!this.selectedScores.get(i).equals("")){
                    this.opener.rowHolder.adapter.addToScoreTotal(Integer.parseInt((String) this.selectedScores.get(i)));
                    totalQuestions = this.selectedScores.size();
                }

            }

            // The selection lists start empty on each open, so opening the dialog and pressing
            // Done without ticking lands in the empty case. The question is then reset and stored
            // with an empty answer, score "0" and count 0.
            if(this.selectedValues.size() > 0) {
                // labelSelected is newline-joined here, whereas SurveyChoiceListener passes the
                // bracketed selectedLabels.toString().
                this.opener.rowHolder.adapter.addAnswer(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, this.opener.rowHolder.adapter.questions.get(this.opener.position).toJsonArrays(), this.opener.rowHolder.adapter.questions.get(this.opener.position).sumScores(), labelSelected, totalQuestions);
                ((SurveyAuditActivity) AuditAdapter.surveyCallback).updateScoreList(new IndexedLabel(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, this.opener.rowHolder.adapter.questions.get(this.opener.position).sumScores(), totalQuestions));
            }else if(this.selectedValues.size() == 0){
                this.opener.rowHolder.adapter.questions.get(this.opener.position).resetAndSerialize();
                this.opener.rowHolder.adapter.addAnswer(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, "", "0", "", 0);
                ((SurveyAuditActivity) AuditAdapter.surveyCallback).updateScoreList(new IndexedLabel(this.opener.rowHolder.adapter.questions.get(this.opener.position).questionId, "0", 0));
            }

            // Empty when nothing was ticked, so the row then shows blank text.
            this.opener.rowHolder.adapter.pleaseSelectText = labelSelected;
            this.opener.valueView.setText(labelSelected);
        }

        dialog.dismiss();
    }

    /**
     * The argument order is labels, values, scores, which differs from SurveyChoiceListener's
     * constructor.
     */
    public SurveyDoneListener(ChoiceDialogOpener choiceDialogOpener, ArrayList selectedLabels, ArrayList selectedValues, ArrayList selectedScores) {
        this.opener = choiceDialogOpener;
        this.selectedLabels = selectedLabels;
        this.selectedValues = selectedValues;
        this.selectedScores = selectedScores;
    }
}

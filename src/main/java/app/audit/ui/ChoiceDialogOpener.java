/*
 * Opens a multi-choice dialog for the audit question at a stored row position. Each click parses
 * that question's JSON option list into parallel value, label and score arrays, then creates fresh
 * selection lists. SurveyChoiceListener fills those lists as boxes are ticked, and
 * SurveyDoneListener reads them when Done is pressed. The two listeners therefore share state only
 * within one open dialog, and both reach the question again through the same position.
 */
package app.audit.ui;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.survey.model.Option;

public class ChoiceDialogOpener implements View.OnClickListener {

    public final AuditAdapter.AuditRowHolder rowHolder;
    public final TextView valueView;
    public final int position;

    @Override
    public void onClick(View view) {
        Log.d("##############if", "hfhjf" + valueView.getText().toString());

        this.rowHolder.adapter.questions.get(this.position).resetAndSerialize();

        ArrayList options = new ArrayList();
        ArrayList selectedValues = new ArrayList();
        ArrayList selectedLabels = new ArrayList();
        ArrayList selectedScores = new ArrayList();
        ArrayList fractionScores = new ArrayList();
        ArrayList values = new ArrayList();
        ArrayList labels = new ArrayList();
        ArrayList scores = new ArrayList();

        try {
            // If the values string is not a JSON array, the exception is caught below and every
            // list stays empty, so the dialog opens with no items.
            JSONArray jsonArray = new JSONArray(this.rowHolder.adapter.questions.get(this.position).values);

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // All five keys are read before anything is added. An entry that lacks one of
                    // them, or has a non-integer id, is skipped whole, so the four lists keep one
                    // aligned entry per option.
                    Option option = new Option();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    option.id = jsonObject.getInt("id");
                    option.label = jsonObject.getString("label");
                    option.value = jsonObject.getString("value");
                    option.score = jsonObject.getString("Score");
                    option.isEscalated = jsonObject.getString("isEscalated");

                    options.add(option);
                    values.add(option.value);
                    labels.add(option.label);
                    scores.add(option.score);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.rowHolder.adapter.context);
        builder.setTitle(this.rowHolder.adapter.chooseItemsText);

        // Sizing _values from labels works because the four lists always grow together.
        String[] _labels = new String[labels.size()];
        String[] _values = new String[labels.size()];
        String[] _scores = new String[scores.size()];

        // All entries are false, so the dialog opens with nothing ticked, matching the empty
        // selection lists.
        boolean[] selectedStates = new boolean[values.size()];

        for (int i = 0; i < values.size(); i++) {

            _values[i] = (String) values.get(i);
            _labels[i] = (String) labels.get(i);
            _scores[i] = (String) scores.get(i);
            selectedStates[i] = false;
        }

        // Both listeners get the same three selection lists: the choice listener edits them as
        // boxes change, and the Done listener reads them.
        builder.setMultiChoiceItems(_labels, selectedStates, new SurveyChoiceListener(this, selectedValues, _values, selectedLabels, _labels, selectedScores, _scores, options));

        builder.setPositiveButton("Done", new SurveyDoneListener(this, selectedLabels, selectedValues, selectedScores));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public ChoiceDialogOpener(AuditAdapter.AuditRowHolder rowHolder, TextView valueView, int position) {
        this.rowHolder = rowHolder;
        this.valueView = valueView;
        this.position = position;
    }
}

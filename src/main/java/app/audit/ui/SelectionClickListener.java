/*
 * Opens a multi-choice dialog for one survey question and keeps the question's stored selections
 * in step with each tick. Options come from the field's JSON values text. Each tick or untick
 * builds a value/description/path object, updates the field's selected list and saves it through
 * the adapter. Ticking an escalated option opens IncidentReportActivity instead. Done writes the
 * ticked labels, one per line, into the row's text view and into the adapter's placeholderText. A
 * separate layout rebuild runs when the field's incident-report flag is set.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.surveyModels.Values;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionClickListener implements View.OnClickListener {

    public final SurveyAdapter.SurveyViewHolder owner;
    public final TextView textView;
    /**
     * Index into owner.adapter.fields of the question this row shows.
     */
    public final int position;

    public SelectionClickListener(SurveyAdapter.SurveyViewHolder owner, TextView textView, int position) {
        this.owner = owner;
        this.textView = textView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Log.d("##############if", "hfhjf" + textView.getText().toString());
        owner.adapter.fields.get(position).getUnSelectedCheckBoxJsonArray();
        // Parsed options in dialog order, so a dialog index item maps straight to list.get(item).
        ArrayList<Values> list = new ArrayList<>();
        // values and labels hold the ticked options in tick order. They start empty on each open,
        // so earlier selections are not shown as checked.
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<String> check = new ArrayList<String>();
        ArrayList<String> placeholder = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        ArrayList<String> label = new ArrayList<String>();
        ArrayList<String> isCheckedList = new ArrayList<>();
        JSONArray array;
        try {
            // If the whole text fails to parse, the dialog has no options. A bad object inside the
            // array skips only that option, because it is added only after all four keys are read.
            // For example, an object without isEscalated is dropped.
            array = new JSONArray(owner.adapter.fields.get(position).getValues());
            for (int j = 0; j < array.length(); j++) {
                Values values1 = new Values();
                try {
                    JSONObject objectInArray = array.getJSONObject(j);
                    values1.setId(objectInArray.getInt("id"));
                    values1.setLabel(objectInArray.getString("label"));
                    values1.setValue(objectInArray.getString("value"));
                    values1.setIsEscalated(objectInArray.getString("isEscalated"));
                    list.add(values1);
                    value.add(values1.getValue());
                    label.add(values1.getLabel());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(owner.adapter.context);
        builder.setTitle(owner.adapter.chooseItemsText);
            // The arrays are sized from label and value, which grow together, so index i matches
            // list.get(i).
            final String[] valueArray = new String[label.size()];
            final String[] labelArray = new String[label.size()];
            final boolean[] checkedItems = new boolean[value.size()];
            for (int i = 0; i < value.size(); i++) {
                valueArray[i] = value.get(i);
                labelArray[i] = label.get(i);
                // Every option starts unchecked, whatever the field already holds.
                checkedItems[i] = false;
            }
        builder.setMultiChoiceItems(labelArray, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int item, boolean isChecked) {
                    // Unticking removes by value from values and by label text from labels. With
                    // duplicates, List.remove drops the first match.
                    if (isChecked) {
                        values.add(valueArray[item]);
                        labels.add(labelArray[item]);
                    } else if (values.contains(valueArray[item])) {
                        values.remove(valueArray[item]);
                        labels.remove(labelArray[item]);
                    }

                    // Joins values with commas and labels with newlines. For example, ticking
                    // options A (value a) then B (value b) gives "a,b" and "A\nB". The label text
                    // is what an incident report receives.
                    String data = "";
                    String data1 = "";
                    for (int i = 0; i < values.size(); i++) {
                        if (!data.equals("")) {
                            data = data + ",";
                            data1 = data1 + "\n";
                        }
                         data = data + values.get(i);
                        data1 = data1 + labels.get(i);
                    }

                    String p = list.get(item).getValue();
                    String k = list.get(item).getLabel();

                    if (isChecked) {
                        if(list.get(item).getIsEscalated().equals("true")) {
                            // escalated answers open an incident report instead of being saved here
                            SurveyAdapter.selectedPosition = position;
                            final int questionId = owner.adapter.fields.get(SurveyAdapter.selectedPosition).getQuestionId();
                            String question = owner.adapter.fields.get(position).getQuestion();
                            // The report gets the question set, the question, the tapped option's
                            // value and label, the adapter's uniqueId, the tag data and all labels
                            // ticked so far. The option is not added to the field's selections
                            // here. Starting it with request code 10006 casts the adapter context
                            // to Activity, so that context must be an Activity.
                            Intent intent = new Intent(owner.adapter.context, IncidentReportActivity.class);
                            intent.putExtra("INCIDENT_TYPE_IDENTIFIER", "NON_CONFORMITY_IDENTIFIER");
                            intent.putExtra("PROPERTY_NAME_IDENTIFIER", "<PLACEHOLDER Not defined as of now.>");
                            intent.putExtra("QUESTION_SET_IDENTIFIER", owner.adapter.survey.getQuestionSetId());
                            intent.putExtra("QUESTION_ID_IDENTIFIER", questionId);
                            intent.putExtra("QUESTION_IDENTIFIER", question);
                            intent.putExtra("UNIQUE_IDENTIFIER", owner.adapter.uniqueId);
                            intent.putExtra("ANSWER_IDENTIFIER", p);
                            intent.putExtra("tagid", owner.adapter.survey.getTagId());
                            intent.putExtra("tagnote", owner.adapter.survey.getTagNote());
                            intent.putExtra("tagurl", owner.adapter.tagUrl);
                            intent.putExtra("labelArray", data1);
                            intent.putExtra("LABEL_IDENTIFIER", k);
                            ((Activity) owner.adapter.context).startActivityForResult(intent, 10006);
                        }



                        else {
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject();

                                // A null option value is stored as an empty string.
                                if (list.get(item).getValue() != null) {
                                    jsonObj.put("value", list.get(item).getValue());
                                } else {
                                    jsonObj.put("value", "");
                                }
                                jsonObj.put("description", "");
                                jsonObj.put("path", "");

                                if (!isChecked)
                                    return;
                                // Adds the option to the field's selected list, then saves the
                                // field's whole selected array under its question id.
                                owner.adapter.fields.get(position).addValueToJsonArray(jsonObj);
                                owner.adapter.saveAnswer(owner.adapter.fields.get(position).getQuestionId(), owner.adapter.fields.get(position).getSelectedCheckBoxJsonArray());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Unticking builds an object with the same three keys a tick adds. It
                        // passes that object to removeUncheckedItems, then saves the remaining
                        // array.
                        JSONObject jsonObject = null;

                        try {
                            jsonObject = new JSONObject();
                            if (p != null) {
                                jsonObject.put("value", p);
                            } else {
                                jsonObject.put("value", "");
                            }
                            jsonObject.put("description", "");
                            jsonObject.put("path", "");
                            owner.adapter.fields.get(position).removeUncheckedItems(jsonObject);
                            owner.adapter.saveAnswer(owner.adapter.fields.get(position).getQuestionId(), owner.adapter.fields.get(position).getSelectedCheckBoxJsonArray());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            // This is the same list object as labels, so it reflects every tick made while the
            // dialog was open.
            List<String> folderNames = labels;

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                textView.setText("");
                // When the field's incident-report flag is set, the label text replaces a child of
                // owner.layout. The flag is then cleared so the next Done takes the normal path.
                if (owner.adapter.fields.get(position).isIncidentReportStatus()) {
                    List<String> folderNames1 = folderNames;
                    StringBuilder allEDittexts1 = new StringBuilder();
                    // Example: labels A, B and C become "A\nB\nC", and an empty list gives an
                    // empty string.
                    if (folderNames1.size() != 0) {
                        for (int i = 0; i < folderNames1.size(); i++) {

                            allEDittexts1.append(folderNames1.get(i));

                            if (i < folderNames1.size() - 1)

                                allEDittexts1.append("\n");
                        }
                    }
                    if (owner.adapter.placeholderText == null) {
                        textView.setText(owner.adapter.placeholderText);
                    }
                    owner.adapter.placeholderText = allEDittexts1.toString();
                    owner.layout.removeView(textView);
                    owner.layout.clearDisappearingChildren();
                    // The child at index 2 is removed if present, otherwise the child at index 1.
                    // owner.layout is expected to hold at least two children here.
                    if (owner.layout.getChildAt(2) != null) {
                        owner.layout.removeViewAt(2);
                    } else {
                        owner.layout.removeViewAt(1);
                    }
                    // The text view goes back in as the layout's last child.
                    owner.layout.addView(textView);
                    textView.setText(owner.adapter.placeholderText);
                    owner.adapter.fields.get(position).setIncidentReportStatus(false);
                } else {

                    Log.d("##############elseccc", "hfhjf");
                    String datain = "";
                    String data1 = "";
                    // Rebuilds the same joins as the tick handler from the final lists.
                    for (int i = 0; i < values.size(); i++) {
                        if (!datain.equals("")) {
                            datain = datain + ",";
                            data1 = data1 + "\n";
                        }
                        datain = datain + values.get(i);
                        data1 = data1 + labels.get(i);
                    }
                    int questionId = 0;
                    // Nothing is saved when no option is ticked at Done. Unticks were already
                    // saved as they happened.
                    if (values.size() > 0) {
                        questionId = owner.adapter.fields.get(position).getQuestionId();
                        String selectedCheckBoxJsonArray = owner.adapter.fields.get(position).getSelectedCheckBoxJsonArray();
                        owner.adapter.saveAnswer(questionId, selectedCheckBoxJsonArray);
                    }
                    // The label text, such as "A\nB", is both kept on the adapter and shown. With
                    // no ticks, both become empty.
                    owner.adapter.placeholderText = data1;
                    textView.setText(data1);
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

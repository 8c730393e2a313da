/*
 * Models one survey question as Gson reads it and records the user's answer on it. Two JSONArrays
 * of answer objects, selectedOptions and selectedArrays, each get the same operations: toggle, add
 * without duplicates, remove and index lookup, all matching entries by the string under their
 * "value" key. selectedArrays feeds joinSelectedValues and sumScores, and its {"arrays":[...]}
 * form comes from toJsonArrays and resetAndSerialize and is read back by parseValues and
 * parseScores. selectedOptions feeds sumQuestions. Both arrays start empty, and each mutator also
 * turns a null array into a one-element array.
 */
package app.survey.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.AppHelper;

public class QuestionField {
    @SerializedName("is_countable")
    public String isCountable;

    @SerializedName("is_image_available")
    public String isImageAvailable;

    @SerializedName("image")
    public String image;
    public boolean isChanged;
    public boolean isRequiredFlag;
    public boolean isSelected;
    public String lastValue;
    public String fieldLabel;

    @SerializedName("fieldType")
    public String fieldType;

    @SerializedName("default_value")
    public String defaultValue;

    @SerializedName("values")
    public String values;

    @SerializedName("question")
    public String question;

    @SerializedName("is_mandatory")
    public int isMandatory;

    @SerializedName("question_id")
    public int questionId;

    @SerializedName("weight")
    public String weight;

    @SerializedName("placeholder_text")
    public String placeholderText;

    @SerializedName("rules")
    public ArrayList<ScoreRule> rules = new ArrayList<>();
    public String fileName;
    public String selectedText = "";
    /**
     * Answer objects keyed by "value"; sumQuestions also reads a "questions" field from each.
     */
    public JSONArray selectedOptions = new JSONArray();
    /**
     * Answer objects keyed by "value" and "score"; this is the array the JSON helpers serialize.
     */
    public JSONArray selectedArrays = new JSONArray();
    public AnswerItem selectedAnswer;

    /**
     * Stores questionId, fieldType, question and mandatory, and starts the selection flags false
     * with lastValue empty.
     */
    public QuestionField(int questionId, String placeholder, String fieldType, String weight, String values, int index, String question, int mandatory, String defaultValue, ArrayList<ScoreRule> rules) {
        this.questionId = questionId;
        this.placeholderText = null;
        this.fieldType = fieldType;
        this.weight = null;
        this.values = null;
        this.question = question;
        this.isMandatory = mandatory;
        this.defaultValue = null;
        this.rules = null;
        this.isSelected = false;
        this.isChanged = false;
        this.lastValue = "";
    }

    /**
     * Flips whether an answer is in selectedArrays, going by its "value". The first entry with an
     * equal value is removed; otherwise the object is appended. Example: with [{value:"a"}],
     * toggling {value:"a"} empties the array, and toggling it again adds it back.
     */
    public void toggleSelection(JSONObject object) {

        String jsonString = AppHelper.getStringOrEmpty(object, "value");
        JSONArray selection = this.selectedArrays;
        if (selection != null) {
            int indexOfSelection = indexOfSelection(jsonString);
            if (indexOfSelection != -1) {
                this.selectedArrays.remove(indexOfSelection);
            } else {
                this.selectedArrays.put(object);
            }
        } else {
            // A null array is replaced, not searched, because indexOfSelection would dereference
            // it.
            this.selectedArrays = new JSONArray().put(object);
        }
        this.selectedArrays.toString();
    }

    /**
     * Same toggle as toggleSelection, applied to selectedOptions.
     */
    public void toggleOption(JSONObject object) {

        String jsonString = AppHelper.getStringOrEmpty(object, "value");
        JSONArray options = this.selectedOptions;
        if (options != null) {
            int indexOfOption = indexOfOption(jsonString);
            if (indexOfOption != -1) {
                this.selectedOptions.remove(indexOfOption);
            } else {
                this.selectedOptions.put(object);
            }
        } else {
            this.selectedOptions = new JSONArray().put(object);
        }
        this.selectedOptions.toString();
    }

    /**
     * Reads JSON of the form {"arrays":[{"value":...},...]}, as built by toJsonArrays, and returns
     * the value strings in array order. On a JSONException, such as a missing key or malformed
     * text, the stack trace is printed and the values gathered before the failure are returned.
     * Bad input therefore yields a shorter or empty list, not an exception.
     */
    public static List parseValues(String json) {
        ArrayList list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("arrays");
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i).getString("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same traversal as parseValues but collects each entry's "score" string. Its list lines up
     * index by index with parseValues only when every entry has both keys.
     */
    public static List parseScores(String json) {
        ArrayList list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("arrays");
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i).getString("score"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes the first selectedOptions entry whose "value" equals the object's; a null array or
     * no match leaves it unchanged. Removing one entry is enough because addOption and
     * toggleOption never append a value that is already present.
     */
    public void removeFromOptions(JSONObject object) {

        if (this.selectedOptions != null) {
            String jsonString = AppHelper.getStringOrEmpty(object, "value");
            Log.d("SELECTION STRIONG", "STRING" + jsonString);
            int indexOfOption = indexOfOption(jsonString);
            String.valueOf(indexOfOption);
            if (indexOfOption != -1) {
                this.selectedOptions.remove(indexOfOption);
            }
        }
    }

    /**
     * Counterpart of removeFromOptions for selectedArrays.
     */
    public void removeFromSelection(JSONObject object) {

        if (this.selectedArrays != null) {
            String jsonString = AppHelper.getStringOrEmpty(object, "value");
            Log.d("SELECTION STRIONG", "STRING" + jsonString);
            int indexOfSelection = indexOfSelection(jsonString);
            String.valueOf(indexOfSelection);
            if (indexOfSelection != -1) {
                this.selectedArrays.remove(indexOfSelection);
            }
        }
    }

    /**
     * Appends the object to selectedArrays unless an entry with the same "value" is already there,
     * so repeated adds keep one copy; unlike toggleSelection it never removes.
     */
    public void addSelection(JSONObject object) {

        String jsonString = AppHelper.getStringOrEmpty(object, "value");
        Log.d("CHECKBOXANSWERRR", "ARREEE" + this.selectedArrays);
        if (this.selectedArrays != null) {
            int indexOfSelection = indexOfSelection(jsonString);
            if (indexOfSelection != -1) {
                return;
            }
            this.selectedArrays.put(object);
            Log.d("AFTERINSERTION", "ARREEE" + this.selectedArrays);
        } else {
            this.selectedArrays = new JSONArray().put(object);
            Log.d("CHECKBOXANSWERRRSECO", "ARREEE" + this.selectedArrays);
        }
    }

    /**
     * Same as addSelection, for selectedOptions.
     */
    public void addOption(JSONObject object) {

        String jsonString = AppHelper.getStringOrEmpty(object, "value");
        Log.d("CHECKBOXANSWERRR", "ARREEE" + this.selectedOptions);
        if (this.selectedOptions != null) {
            int indexOfOption = indexOfOption(jsonString);
            if (indexOfOption != -1) {
                return;
            }
            this.selectedOptions.put(object);
            Log.d("AFTERINSERTION", "ARREEE" + this.selectedOptions);
        } else {
            this.selectedOptions = new JSONArray().put(object);
            Log.d("CHECKBOXANSWERRRSECO", "ARREEE" + this.selectedOptions);
        }
    }

    /**
     * Joins the "value" of every selectedArrays entry with commas, e.g.
     * [{value:"a"},{value:"b"},{value:"c"}] gives "a,b,c". Whether a comma is added depends on
     * whether the result so far is empty, so leading empty values add none:
     * [{value:""},{value:"b"}] gives "b". A null array gives "". An entry that is not an object
     * stops the loop, and the part joined so far is returned.
     */
    public String joinSelectedValues() {
        String joined = "";
        if (this.selectedArrays != null) {
            try {
                for (int i = 0; i < this.selectedArrays.length(); i++) {
                    String jsonString = AppHelper.getStringOrEmpty(this.selectedArrays.getJSONObject(i), "value");
                    if (joined.equals("")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(joined);
                        sb.append(jsonString);
                        joined = sb.toString();
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(joined);
                        sb.append(",");
                        sb.append(jsonString);
                        joined = sb.toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return joined;
    }

    /**
     * Adds up the "questions" field of every selectedOptions entry, counting an empty string as 0,
     * so "2", "" and "3" give 5. A missing key or an entry that is not an object raises
     * JSONException; it is caught and the whole sum becomes 0, as it does for a null array. A
     * non-numeric string makes Integer.parseInt throw NumberFormatException, which is not caught
     * here.
     */
    public int sumQuestions() {
        JSONArray options = this.selectedOptions;
        if (options != null) {
            try {
                int total = 0;
                for (int i = 0; i < options.length(); i++) {
                    String string = this.selectedOptions.getJSONObject(i).getString("questions");
                    if (string.equals("")) {
                        string = "0";
                    }
                    total += Integer.parseInt(string);
                }
                return total;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same sum over the "score" field of selectedArrays, returned as a decimal string: "10", ""
     * and "5" give "15". A JSONException or a null array gives "0".
     */
    public String sumScores() {
        JSONArray selection = this.selectedArrays;
        if (selection != null) {
            try {
                int total = 0;
                for (int i = 0; i < selection.length(); i++) {
                    String string = this.selectedArrays.getJSONObject(i).getString("score");
                    if (string.equals("")) {
                        string = "0";
                    }
                    total += Integer.parseInt(string);
                }
                return String.valueOf(total);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "0";
    }

    /**
     * Wraps selectedArrays as {"arrays":[...]}, the shape parseValues and parseScores expect.
     */
    public String toJsonArrays() {
        JSONObject object = new JSONObject();
        try {
            object.put("arrays", this.selectedArrays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Drops the current selection by installing a new empty array, then returns its serialized
     * form {"arrays":[]}.
     */
    public String resetAndSerialize() {
        JSONObject object = new JSONObject();
        this.selectedArrays = new JSONArray();
        try {
            object.put("arrays", this.selectedArrays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Linear search for the first selectedOptions entry whose "value" equals the argument; returns
     * -1 if none matches. An entry that is not a JSON object is skipped after its exception is
     * printed. The array must not be null, which is why every caller checks or replaces it first.
     */
    public final int indexOfOption(String value) {
        for (int i = 0; i < this.selectedOptions.length(); i++) {
            try {

                Log.d("JSINOBJECTVALLLSS", "chcghc" + this.selectedOptions.getJSONObject(i));

                if (AppHelper.getStringOrEmpty(this.selectedOptions.getJSONObject(i), "value").equals(value)) {
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Same search over selectedArrays.
     */
    public final int indexOfSelection(String value) {
        for (int i = 0; i < this.selectedArrays.length(); i++) {
            try {

                Log.d("JSINOBJECTVALLLSS", "chcghc" + this.selectedArrays.getJSONObject(i));

                if (AppHelper.getStringOrEmpty(this.selectedArrays.getJSONObject(i), "value").equals(value)) {
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
}

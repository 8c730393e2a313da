/*
 * Models one survey question: Gson fills the annotated fields from the question JSON, and the
 * remaining fields (answer, comment, media paths, the loaded, answered and incident flags) carry
 * state set while the question is in use. Checkbox selections live in checkBoxAnswerJsonArr as
 * JSONObjects compared only by their "value" string. addValueToJsonArray, the toggle in
 * updateCheckBoxAnswerJsonArray and removeUncheckedItems use keyExistsInArray to find an entry
 * before changing the array, so entries added through them never share a value.
 * getSelectedCheckBoxJsonArray writes the array as {"arrays":[...]}, and the static
 * getSelectedOptionFromAnswerJson reads that same shape back into a list of value strings.
 */
package io.mytag.mytagio.surveyModels;

import app.media.AppHelper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fields {

    /**
     * The three type names are matched against type; the two default ids are negative; the two
     * mandatory constants give the values 1 and 0 for isMandatory.
     */
    public static String TYPE_HEADER = "header";
    public static String TYPE_FOOTER = "footer";
    public static String TYPE_SIGN_OFF = "signoff";
    public static int DEFAULT_HEADER_ID = -1;
    public static int DEFAULT_FOOTER_ID = -2;
    public static int IS_MANDATORY_TRUE = 1;
    public static int IS_MANDATORY_FALSE = 0;
    public boolean isLoaded;

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public boolean isAnswered;
    public boolean incidentReportStatus;
    /**
     * Starts as "" rather than null, so getWarningMessage returns an empty string until a message
     * is set.
     */
    private String warningMessage = "";
    @SerializedName("question_id")
    public int questionId;

    @SerializedName("placeholder_text")
    public String placeHolderText;

    public String tempDescription;

    /**
     * The JSON key is "fieldType", not "type".
     */
    @SerializedName("fieldType")
    public String type;

    @SerializedName("weight")
    public String weight;

    @SerializedName("values")
    public String values;

    /**
     * An int flag holding 0 by default; the nine-argument constructor replaces it with its
     * argument.
     */
    public int otherTextField = 0;

    @SerializedName("question")
    public String question;

    public Answer answer;

    public String mediaPath,mediaDisplayName,mediaServerPath;

    public String comment;

    @SerializedName("is_mandatory")
    public int isMandatory;

    @SerializedName("default_value")
    public String defaultValue;

    /**
     * The field name is capitalised, but the JSON key is "image".
     */
    @SerializedName("image")
    public String Image;

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    @SerializedName("is_image_available")
    public String isImageAvailable;

    public String getMediaDisplayName() {
        return mediaDisplayName;
    }

    public void setMediaDisplayName(String mediaDisplayName) {
        this.mediaDisplayName = mediaDisplayName;
    }

    public String getMediaServerPath() {
        return mediaServerPath;
    }

    public void setMediaServerPath(String mediaServerPath) {
        this.mediaServerPath = mediaServerPath;
    }

    /**
     * Each element is expected to be a JSONObject with a "value" key; that string alone decides
     * whether two entries count as the same selection.
     */
    public JSONArray checkBoxAnswerJsonArr = new JSONArray();

    /**
     * Sets comment to "", so getComment returns an empty string rather than null for objects built
     * here; answer, media paths, tempDescription, Image and isImageAvailable stay null.
     */
    public Fields(int questionId, String placeHolderText, String type, String weight, String values, int otherTextField, String question, int isMandatory, String defaultValue) {
        this.questionId = questionId;
        this.placeHolderText = placeHolderText;
        this.type = type;
        this.weight = weight;
        this.values = values;
        this.otherTextField = otherTextField;
        this.question = question;
        this.isMandatory = isMandatory;
        this.defaultValue = defaultValue;
        isLoaded = false;
        incidentReportStatus = false;
        setComment("");
    }

    public String getIsImageAvailable() {
        return isImageAvailable;
    }

    public void setIsImageAvailable(String isImageAvailable) {
        this.isImageAvailable = isImageAvailable;
    }

    public String getTempDescription() {
        return tempDescription;
    }

    public void setTempDescription(String tempDescription) {
        this.tempDescription = tempDescription;
    }

    public int getOtherTextField() {
        return otherTextField;
    }

    public void setOtherTextField(int otherTextField) {
        this.otherTextField = otherTextField;
    }

    public boolean isIncidentReportStatus() {
        return incidentReportStatus;
    }

    public void setIncidentReportStatus(boolean incidentReportStatus) {
        this.incidentReportStatus = incidentReportStatus;
    }

    public int getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(int isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getPlaceHolderText() {
        return placeHolderText;
    }

    public void setPlaceHolderText(String placeHolderText) {
        this.placeHolderText = placeHolderText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    /**
     * mediaPath can be set from outside only here or through the public field, since setMediaPath
     * is private.
     */
    public void setMedia(String mediaPath) {
        this.setMediaPath(mediaPath);
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    private void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    /**
     * Joins the "value" of each entry with commas, e.g. [{"value":"A"},{"value":"B"}] gives "A,B".
     * A comma is added only once the result is non-empty, so a leading empty value is dropped:
     * ["", "B"] gives "B".
     */
    public String getAllSelectedValuesString() {
        String selectedValues = "";
        if (checkBoxAnswerJsonArr != null) {

            // The try wraps the whole loop, so a non-object element ends the join and returns only
            // the values collected before it.
            try {
                for (int i = 0; i < checkBoxAnswerJsonArr.length(); i++) {

                    JSONObject jsonObject = checkBoxAnswerJsonArr.getJSONObject(i);
                    String value = AppHelper.getStringOrEmpty(jsonObject, KEY_VALUE);
                    if (selectedValues.equals("")) {
                        selectedValues += value;
                    } else {
                        selectedValues += "," + value;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return selectedValues;
    }

    /** Toggles the given checkbox entry: removes it when already present, otherwise adds it. */
    public void updateCheckBoxAnswerJsonArray(JSONObject checkbox) {

        // The match is on the value string only; other keys in the incoming object are ignored
        // when looking for an existing entry.
        String selectedValue = AppHelper.getStringOrEmpty(checkbox, KEY_VALUE);

        if (checkBoxAnswerJsonArr != null) {

            // Gives the index of the first entry with the same value, or -1 when there is none.
            int keyExistsStatus = keyExistsInArray(selectedValue);

            if (keyExistsStatus != -1) {
                checkBoxAnswerJsonArr.remove(keyExistsStatus);
            } else {
                checkBoxAnswerJsonArr.put(checkbox);
            }

        } else {
            // A null array is replaced by a new one holding just this checkbox, so the first
            // toggle always selects.
            checkBoxAnswerJsonArr = new JSONArray().put(checkbox);
        }
        checkBoxAnswerJsonArr.toString();
    }

    /**
     * Unlike the toggle, this only ever removes: a value not in the array leaves it unchanged, and
     * a null array is left null.
     */
    public void removeUncheckedItems(JSONObject checkbox) {
        if (checkBoxAnswerJsonArr != null) {
            String selectedValue = AppHelper.getStringOrEmpty(checkbox, KEY_VALUE);
            int keyExistsStatus = keyExistsInArray(selectedValue);
            if (keyExistsStatus != -1) {
                checkBoxAnswerJsonArr.remove(keyExistsStatus);
            }
        }
    }

    /**
     * Linear scan that returns the index of the first entry whose value equals key, or -1. It
     * reads checkBoxAnswerJsonArr without a null check, so every caller tests for null first.
     */
    private int keyExistsInArray(String key) {
        String value;
        for (int i = 0; i < checkBoxAnswerJsonArr.length(); i++) {
            try {
                JSONObject jsonObject = checkBoxAnswerJsonArr.getJSONObject(i);
                value = AppHelper.getStringOrEmpty(jsonObject, KEY_VALUE);
                if (value.equals(key)) {
                    return i;
                }
            } catch (JSONException e) {
                // An element that is not a JSONObject is logged and skipped, and the scan
                // continues with the next index.
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Although an instance field, its constant initializer makes it a compile-time constant, so
     * every checkbox method shares the same "value" key.
     */
    public final String KEY_VALUE = "value";

    /**
     * Parses the {"arrays":[{"value":...}]} shape that getSelectedCheckBoxJsonArray produces, e.g.
     * {"arrays":[{"value":"A"},{"value":"B"}]} gives ["A","B"].
     */
    public static List getSelectedOptionFromAnswerJson(String selectedOption) {
        List selectedOptionList = new ArrayList<String>();
        String value;

        JSONObject jsonObject = null;
        // Malformed JSON, a missing "arrays" key or an entry without "value" is logged, and the
        // list holds whatever was read before the failure, possibly nothing. getString is stricter
        // here than the getStringOrEmpty calls in the instance methods.
        try {
            jsonObject = new JSONObject(selectedOption);
            JSONArray jsonArray = jsonObject.getJSONArray("arrays");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject searchObject = jsonArray.getJSONObject(i);
                value = searchObject.getString("value");
                selectedOptionList.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selectedOptionList;
    }

    /**
     * Returns the current selections wrapped under "arrays"; the array itself is not changed.
     */
    public String getSelectedCheckBoxJsonArray() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null array yields "{}"
            // instead of an "arrays" entry.
            jsonObject.put("arrays", checkBoxAnswerJsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Clears all selections as a side effect by replacing the array with an empty one, then
     * returns {"arrays":[]}.
     */
    public String getUnSelectedCheckBoxJsonArray() {
        JSONObject jsonObject = new JSONObject();
        checkBoxAnswerJsonArr = new JSONArray();
        try {
            jsonObject.put("arrays", checkBoxAnswerJsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Add-only counterpart of the toggle: a value already present is left as it is instead of
     * being removed, so repeated calls with the same value keep one entry.
     */
    public void addValueToJsonArray(JSONObject checkbox) {

        String selectedValue = AppHelper.getStringOrEmpty(checkbox, KEY_VALUE);

        if (checkBoxAnswerJsonArr != null) {

            int keyExistsStatus = keyExistsInArray(selectedValue);

            if (keyExistsStatus == -1) {
                checkBoxAnswerJsonArr.put(checkbox);
            }

        } else {
            checkBoxAnswerJsonArr = new JSONArray().put(checkbox);
        }
    }

}

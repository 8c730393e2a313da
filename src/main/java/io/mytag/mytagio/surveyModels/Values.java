/*
 * Holds one selectable option (id, label, value and an isEscalated string) read by Gson from keys
 * of the same names.
 */
package io.mytag.mytagio.surveyModels;

import com.google.gson.annotations.SerializedName;

public class Values {
    @SerializedName("id")
    public int id;

    @SerializedName("label")
    public String label;

    @SerializedName("value")
    public String value;

    @SerializedName("isEscalated")
    public String isEscalated;

    public Values() {
    }

    public Values(int id, String label, String value, String isEscalated) {
        this.id = id;
        this.label = label;
        this.value = value;
        this.isEscalated = isEscalated;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIsEscalated() {
        return isEscalated;
    }

    public void setIsEscalated(String isEscalated) {
        this.isEscalated = isEscalated;
    }


    /**
     * Returns only value, so anything that shows a Values through toString displays the value
     * rather than the label, and gets null when value is unset.
     */
    @Override
    public String toString() {
        return  value ;
    }

    /**
     * Static and not final, so all instances share it; it stays 0 until assigned, and Gson skips
     * static fields when reading or writing.
     */
    public static int UNIDENTIFIED_ID;

}

/*
 * Groups a key, a label and a value.
 */
package app.survey.model;

public class ValueTriple {
    public String key;
    public String label;
    public String value;

    /**
     * Arguments come in key, value, label order, not field order.
     */
    public ValueTriple(String key, String value, String label) {
        this.key = key;
        this.value = value;
        this.label = label;
    }
}

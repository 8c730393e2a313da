/*
 * Shares one text value across callers through a lazily created instance.
 */
package app.survey.model;

public class SurveyState {

    public static SurveyState instance;
    public String text = "";


    public SurveyState() {
        this.text = "";
    }

    public static SurveyState getInstance() {
        if (instance == null) {
            instance = new SurveyState();
        }
        return instance;
    }

    /**
     * Empties the shared state's text.
     */
    public static void clear() {
        // With no instance yet, nothing is created; a later getInstance starts with empty text
        // anyway.
        if (instance != null) {
            instance.text = "";
        }
    }
}

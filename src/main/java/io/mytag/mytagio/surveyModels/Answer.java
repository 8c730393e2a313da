package io.mytag.mytagio.surveyModels;

/**
 * The answer given to one survey question: the question id and the answer text.
 */
public class Answer {
    public int id;
    public String value;

    public Answer(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

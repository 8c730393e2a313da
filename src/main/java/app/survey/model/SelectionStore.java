package app.survey.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the choices picked so far. Unlike LanguageHolder, add appends, so values
 * keeps every triple added since the process started.
 */
public class SelectionStore {
    public static SelectionStore instance;

    public List<ValueTriple> values = new ArrayList<>();

    /**
     * Lazy singleton without locking.
     */
    public static SelectionStore getInstance() {
        if (instance == null) {
            instance = new SelectionStore();
        }
        return instance;
    }

    public void add(ValueTriple value) {
        this.values.add(value);
    }
}

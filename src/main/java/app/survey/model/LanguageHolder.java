/*
 * Keeps one lazily created shared list of ValueTriple language entries, reached through
 * getInstance.
 */
package app.survey.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LanguageHolder {
    public static LanguageHolder instance;

    public List<ValueTriple> languages = new ArrayList<>();

    public LanguageHolder() {
        this.languages = new ArrayList<>();
    }

    public static LanguageHolder getInstance() {
        if (instance == null) {
            instance = new LanguageHolder();
        }
        return instance;
    }

    /**
     * Clears the list before adding, so after each call it holds exactly the one given entry.
     */
    public void setLanguages(ValueTriple languages) {
        this.languages.clear();
        this.languages.add(languages);

        Log.d("jhvgjc", "setLanguages: "+this.languages.size());
    }
}

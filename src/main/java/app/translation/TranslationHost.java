/*
 * Hooks that Translator.load calls on its Context for loading, results and errors.
 */
package app.translation;

import java.util.HashMap;

public interface TranslationHost {
    void showLoading();

    void onTranslationsReady(HashMap<String, String> hashMap);

    void onError(String str);
}

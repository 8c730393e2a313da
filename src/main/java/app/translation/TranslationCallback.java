/*
 * Receives a finished map of translation keys to display text.
 */
package app.translation;

import java.util.HashMap;

public interface TranslationCallback {
    void onLoaded(HashMap<String, String> hashMap);
}

/*
 * Once the "pop" translations load, sets a tag row's last-swipe and swipe-count captions to the
 * translated "last_swipe" and "swipe_count" texts. onBindViewHolder starts one per row when the
 * locale is not en_GB.
 */
package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

public class PopTagSwipeCallback implements TranslationCallback {
    public final PopTagAdapter.PopTagViewHolder viewHolder;

    public PopTagSwipeCallback(PopTagAdapter.PopTagViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        Translator translator = Translator.getInstance();
        viewHolder.noteLabel.setText(translator.translate("last_swipe", viewHolder.adapter.context));
        viewHolder.swipeCountLabel.setText(translator.translate("swipe_count", viewHolder.adapter.context));
    }
}

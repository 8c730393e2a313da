/*
 * Fills a PocViewHolder's note and checked labels with translated audit text once Translator
 * finishes loading, for locales other than en_GB. The map passed to onLoaded is not read; both
 * strings come from the Translator singleton.
 */
package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

public class AuditCallback implements TranslationCallback {
    public final AuditAdapter3.PocViewHolder holder;

    public AuditCallback(AuditAdapter3.PocViewHolder pocViewHolder) {
        this.holder = pocViewHolder;
    }

    @Override // app.translation.TranslationCallback
    public void onLoaded(HashMap<String, String> hashMap) {
        Translator translator = Translator.getInstance();
        this.holder.noteLabel.setText(translator.translate("audit_minutes_hours_day_left", this.holder.adapter.context));
        this.holder.checkedLabel.setText(translator.translate("audit_next_rundate", this.holder.adapter.context));
    }
}

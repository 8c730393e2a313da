package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

/**
 * Once translations load, builds the days text: the timestamp, a space and the "audit_days"
 * translation, so 5 gives "5 " followed by that word.
 */
public class AuditDaysCallback implements TranslationCallback {
    public final long timestamp;
    public final AuditAdapter3.PocViewHolder holder;

    public AuditDaysCallback(AuditAdapter3.PocViewHolder holder, long timestamp) {
        this.holder = holder;
        this.timestamp = timestamp;
    }

    @Override
    public void onLoaded(HashMap<String, String> translations) {
        Translator translator = Translator.getInstance();
        holder.adapter.daysText = new StringBuilder().append(this.timestamp).append(" ").append(translator.translate("audit_days", this.holder.adapter.context)).toString();
        holder.daysRemainingLabel.setText(holder.adapter.daysText);
    }
}

package app.audit.ui;

import java.util.HashMap;

import app.config.AppConfig;
import app.translation.TranslationCallback;
import app.translation.Translator;

/**
 * Once translations load, builds the days text from the "audit_days" key and the timestamp
 * followed by a space, so 5 gives "5 ".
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
        boolean offlineMode = AppConfig.offlineMode;
        Translator translator = Translator.getInstance();
        holder.adapter.daysText = l.a.a.a.a.d(translator, "audit_days", this.holder.adapter.context, new StringBuilder().append(this.timestamp).append(" "));
        holder.daysRemainingLabel.setText(holder.adapter.daysText);
    }
}

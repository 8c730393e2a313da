/*
 * Builds the adapter's loader dialog after Translator has loaded the "common" translations, which
 * getLoader requests for any locale other than en_GB.
 */
package app.notification.ui;

import android.content.Context;

import app.audit.ui.LoaderDialog;
import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public final class LoaderCallback implements TranslationCallback {
    public final NotificationDetailAdapter adapter;
    public final Context context;

    public LoaderCallback(NotificationDetailAdapter notificationDetailAdapter, Context context) {
        this.adapter = notificationDetailAdapter;
        this.context = context;
    }

    @Override
    public final void onLoaded(HashMap<String, String> hashMap) {
        Translator translator = Translator.getInstance();
        // The loaded map is not read: the title and message come from Translator by key. The new
        // dialog replaces any loader already on the adapter.
        this.adapter.loader = new LoaderDialog(this.context, translator.translate("loader", this.context), translator.translate("loader_message", this.context));
    }
}

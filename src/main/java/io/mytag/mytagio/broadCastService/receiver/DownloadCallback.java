/*
 * Shows a long toast announcing that a file download has finished, worded in the user's language
 * once the Translator has loaded its strings.
 */
package io.mytag.mytagio.broadCastService.receiver;

import android.content.Context;
import android.widget.Toast;

import app.translation.TranslationCallback;
import app.translation.Translator;

import java.util.HashMap;

public final class DownloadCallback implements TranslationCallback {
    /**
     * Context used both for the translation lookup and for showing the toast.
     */
    private final Context appContext;
    public DownloadCallback(Context context) {
        this.appContext = context;
    }
    @Override
    public final void onLoaded(HashMap<String, String> translations) {
        // The message comes from the Translator singleton by key; OnDownloadComplete only uses
        // this callback for locales other than en_GB.
        String msg = Translator.getInstance().translate("download_file_success", appContext);
        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
    }
}

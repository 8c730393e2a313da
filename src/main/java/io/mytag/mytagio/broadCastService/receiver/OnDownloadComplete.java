/*
 * Waits for the DownloadManager completion broadcast of a single download and announces it. The
 * broadcast's download id must match the id given at construction; the receiver then unregisters
 * itself. For the en_GB locale it shows the bundled string at once; for any other locale it loads
 * the "broadcast" translation set, and DownloadCallback shows the toast.
 */
package io.mytag.mytagio.broadCastService.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.api.PrefsStore;
import app.translation.Translator;
import app.translation.TranslationHost;

import io.mytag.mytagio.dev.R;

import java.util.HashMap;

public final class OnDownloadComplete extends BroadcastReceiver implements TranslationHost {
    /**
     * Id of the download this receiver answers; broadcasts for any other id are ignored.
     */
    private final long downloadId;

    public OnDownloadComplete(long downloadId) {
        this.downloadId = downloadId;
        Translator.getInstance();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each download has its own receiver, which answers only its download, once.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return;
        // Unregistering before the toast stops a repeated broadcast for the same id from
        // announcing twice.
        context.unregisterReceiver(this);
        // en_GB needs no load, so the resource string is used directly.
        if (PrefsStore.getLocale(context).equals("en_GB")) {
            Toast.makeText(context, R.string.download_file_success, Toast.LENGTH_LONG).show();
        } else {
            Translator.getInstance().load("broadcast", context, new DownloadCallback(context));
        }
    }
    /**
     * These TranslationHost callbacks do nothing here; DownloadCallback shows the translated
     * message instead.
     */
    @Override
    public void showLoading() {}
    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {}
    @Override
    public void onError(String message) {}
}

/*
 * Waits for the DownloadManager completion broadcast of a single image download, runs an optional
 * follow-up action and announces the download. A matching download id causes the receiver to
 * unregister itself first, then runs the action. After that it shows a toast: the bundled string
 * for en_GB, or for other locales the message that ImageDownloadCallback shows after the
 * "broadcast" set loads.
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

public final class OnImageDownloadComplete extends BroadcastReceiver implements TranslationHost {
    private final long downloadId;
    /**
     * Optional action run once per matching broadcast; null means there is no follow-up.
     */
    private final Runnable onDownloaded;

    /**
     * onDownloaded, when not null, runs once the download has completed.
     */
    public OnImageDownloadComplete(long downloadId, Runnable onDownloaded) {
        this.downloadId = downloadId;
        this.onDownloaded = onDownloaded;
        Translator.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each download has its own receiver, which answers only its download, once.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return;
        context.unregisterReceiver(this);
        // Runs before the toast and before any translation load, so the follow-up does not wait
        // for translations.
        if (onDownloaded != null) onDownloaded.run();
        // en_GB uses the resource string directly; every other locale waits for the translation
        // load.
        if (PrefsStore.getLocale(context).equals("en_GB")) {
            Toast.makeText(context, R.string.download_image_success, Toast.LENGTH_LONG).show();
        } else {
            Translator.getInstance().load("broadcast", context, new ImageDownloadCallback(context));
        }
    }

    /**
     * The TranslationHost callbacks are empty; ImageDownloadCallback handles the translated toast.
     */
    @Override
    public void showLoading() {}

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {}

    @Override
    public void onError(String message) {}
}

/*
 * Handles a tap that downloads a notification attachment. It requires a numeric Expires value in
 * the file URL and asks MediaUtils.isDue about it. When that returns true, it enqueues a download
 * through MediaUtils.enqueueDownload under a name with a time suffix. The answer passes through
 * the adapter's shared expiringSoon flag, which is written and read back within this click. A
 * loader dialog from NotificationDetailAdapter.getLoader shows during the call and is dismissed
 * after two seconds. A bad Expires value or a false answer gives a "Link Expired" toast instead.
 */
package app.notification.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.audit.ui.LoaderDialog;
import app.media.AppHelper;
import app.media.MediaUtils;
import app.notification.model.NotificationDetail;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DownloadClickListener implements View.OnClickListener {
    public final NotificationDetailAdapter adapter;
    public final NotificationDetail item;
    public final Ref.ObjectRef<MediaUtils> itemRef;

    @Override
    public final void onClick(final View view) {
        Uri uri = Uri.parse(this.item.getFile());
        String queryParameter = uri.getQueryParameter("Expires");
        // Long.parseLong throws NumberFormatException both for null and for text that is not a
        // number. This one catch therefore covers a missing and a malformed value before anything
        // else runs.
        try {
            Long.parseLong(queryParameter);
        } catch (NumberFormatException e) {
            Toast.makeText(view.getContext(), "Link Expired", 1).show();
            return;
        }
        if (queryParameter != null) {
            MediaUtils mediaUtils = this.itemRef.element;
            Intrinsics.checkNotNullExpressionValue(queryParameter, "it");
            String.valueOf(mediaUtils.isDue(Long.parseLong(queryParameter)));
        }
        NotificationDetailAdapter notificationDetailAdapter = this.adapter;
        MediaUtils expiryUtils = this.itemRef.element;
        // The file URL must carry a numeric Expires parameter. A missing or non-numeric one
        // has already been answered above with the "Link Expired" toast.
        String expires = uri.getQueryParameter("Expires");
        Intrinsics.checkNotNull(expires);
        Intrinsics.checkNotNullExpressionValue(expires, "uri.getQueryParameter(\"Expires\")!!");
        // Parsing again cannot fail here, because the try above already accepted the same value.
        notificationDetailAdapter.expiringSoon = expiryUtils.isDue(Long.parseLong(expires));
        NotificationDetailAdapter currentAdapter = this.adapter;
        boolean linkValid = currentAdapter.expiringSoon;
        Intrinsics.checkNotNullExpressionValue(view, "it");
        // On true the loader shows and the download is enqueued. On false the method falls through
        // to the toast.
        if (linkValid) {
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "it.context");
            // getLoader can return null on a first tap outside en_GB, while the translations are
            // still loading.
            LoaderDialog loader = NotificationDetailAdapter.getLoader(currentAdapter, context);
            if (loader != null) {
                loader.show();
            }
            // The extension is taken from the file URL and forms part of the download name.
            String extension = this.adapter.fileManager.getFileExtension(this.item.getFile());
            String file = this.item.getFile();
            if (file != null) {
                MediaUtils fileManager = this.adapter.fileManager;
                Context downloadContext = view.getContext();
                Intrinsics.checkNotNullExpressionValue(downloadContext, "it.context");
                // Example: filename "report", extension "pdf" and epoch-seconds text S give
                // "reportS.pdf". Downloads of the same item made in different seconds therefore
                // get different names.
                fileManager.enqueueDownload(file, downloadContext, this.item.getFilename() + AppHelper.getEpochSecondsText() + "." + extension);
            }
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            Intrinsics.checkNotNullExpressionValue(externalStorageDirectory, "Environment.getExternalStorageDirectory()");
            String path = externalStorageDirectory.getPath();
            String picturesDirectory = Environment.DIRECTORY_PICTURES;
            String savedPath = path + new File(picturesDirectory).getAbsolutePath() + File.separator + this.item.getFilename() + "." + extension;
            new File(savedPath);
            // The dismissal runs after a fixed 2000 ms on the click thread, not when the download
            // completes. getLoader is asked again because the dialog may only exist by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    NotificationDetailAdapter loaderOwner = DownloadClickListener.this.adapter;
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    Context loaderContext = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(loaderContext, "it.context");
                    LoaderDialog delayedLoader = NotificationDetailAdapter.getLoader(loaderOwner, loaderContext);
                    if (delayedLoader != null) {
                        delayedLoader.dismiss();
                    }
                }
            }, 2000L);
            return;
        }
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(view.getContext(), "Link Expired", 1).show();
    }

    public DownloadClickListener(NotificationDetailAdapter notificationDetailAdapter, NotificationDetail notificationDetail, Ref.ObjectRef<MediaUtils> modelHolder) {
        this.adapter = notificationDetailAdapter;
        this.item = notificationDetail;
        this.itemRef = modelHolder;
    }
}

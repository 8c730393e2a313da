/*
 * Handles a tap that saves a notification attachment. If the Expires value in the file URL passes
 * MediaUtils.isDue, it starts MediaUtils.downloadImage with a FileCopyTask that runs after the
 * download. A loader dialog shows meanwhile and is dismissed after five seconds. A missing or
 * non-numeric Expires value is caught and counts as a failed check, so it ends in the "Link
 * Expired" toast instead of an exception. The result passes through the adapter's shared
 * expiringSoon flag, which is written and read back within this click.
 */
package app.notification.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.audit.ui.LoaderDialog;
import app.media.FileCopyTask;
import app.media.MediaUtils;
import app.notification.model.NotificationDetail;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ShareClickListener implements View.OnClickListener {
    public final NotificationDetailAdapter adapter;
    public final NotificationDetail item;
    public final Ref.ObjectRef<MediaUtils> itemRef;

    @Override
    public final void onClick(final View view) {
        Uri uri = Uri.parse(this.item.getFile());
        String queryParameter = uri.getQueryParameter("Expires");
        if (queryParameter != null) {
            MediaUtils mediaUtils = this.itemRef.element;
            Intrinsics.checkNotNullExpressionValue(queryParameter, "it");
            try {
                String.valueOf(mediaUtils.isDue(Long.parseLong(queryParameter)));
            } catch (NumberFormatException e) {
                // handled below as an expired link
            }
        }
        NotificationDetailAdapter notificationDetailAdapter = this.adapter;
        MediaUtils expiryUtils = this.itemRef.element;
        // The file URL must carry a numeric Expires parameter. A missing or non-numeric value
        // is treated as an expired link.
        String expires = uri.getQueryParameter("Expires");
        // due starts false, so a missing Expires value skips the parse and stays false. Example:
        // Expires=123 lets isDue decide, while Expires=abc lands in the catch and stays false.
        boolean due = false;
        if (expires != null) {
            Intrinsics.checkNotNull(expires);
            Intrinsics.checkNotNullExpressionValue(expires, "uri.getQueryParameter(\"Expires\")!!");
            try {
                due = expiryUtils.isDue(Long.parseLong(expires));
            } catch (NumberFormatException e) {
                due = false;
            }
        }
        notificationDetailAdapter.expiringSoon = due;
        NotificationDetailAdapter currentAdapter = this.adapter;
        boolean linkValid = currentAdapter.expiringSoon;
        Intrinsics.checkNotNullExpressionValue(view, "it");
        // On true the loader shows and the download starts. On false the method falls through to
        // the toast.
        if (linkValid) {
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "it.context");
            // The loader can be null on a first tap outside en_GB, while the translations are
            // still loading.
            LoaderDialog loader = NotificationDetailAdapter.getLoader(currentAdapter, context);
            if (loader != null) {
                loader.show();
            }
            MediaUtils fileManager = this.adapter.fileManager;
            String file = this.item.getFile();
            Intrinsics.checkNotNull(file);
            String filename = this.item.getFilename();
            Intrinsics.checkNotNull(filename);
            Context downloadContext = view.getContext();
            Intrinsics.checkNotNullExpressionValue(downloadContext, "it.context");
            // Each check throws if its value is null, so the download below always gets a manager,
            // a file, a name and a context.
            Objects.requireNonNull(fileManager);
            Intrinsics.checkNotNullParameter(file, "file");
            Intrinsics.checkNotNullParameter(filename, "filename");
            Intrinsics.checkNotNullParameter(downloadContext, "context");
            // The extension is derived from the file URL. It forms the saved name together with
            // filename and is also handed to FileCopyTask.
            String fileExtension = fileManager.getFileExtension(file);
            // There is no time suffix in the name, so saving the same item twice uses the same
            // name.
            // The copy runs once the download has completed. The loader is dismissed after a
            // fixed 5000 ms.
            fileManager.downloadImage(file, downloadContext, filename + "." + fileExtension, new FileCopyTask(fileManager, filename, fileExtension, downloadContext, file));
            // new Handler() binds to the click thread's looper, so the dismissal runs there after
            // 5000 ms. getLoader is asked again because the dialog may have been created
            // meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    NotificationDetailAdapter loaderOwner = ShareClickListener.this.adapter;
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    Context loaderContext = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(loaderContext, "it.context");
                    LoaderDialog delayedLoader = NotificationDetailAdapter.getLoader(loaderOwner, loaderContext);
                    if (delayedLoader != null) {
                        delayedLoader.dismiss();
                    }
                }
            }, 5000L);
            return;
        }
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(view.getContext(), "Link Expired", 1).show();
    }

    public ShareClickListener(NotificationDetailAdapter notificationDetailAdapter, NotificationDetail notificationDetail, Ref.ObjectRef<MediaUtils> modelHolder) {
        this.adapter = notificationDetailAdapter;
        this.item = notificationDetail;
        this.itemRef = modelHolder;
    }
}

/*
 * Handles a tap that shares a notification attachment through MediaUtils.shareFile, once the
 * Expires value in its file URL passes MediaUtils.isDue. The check is stored in the adapter's
 * shared expiringSoon flag and read back within the same click, replacing whatever binding or
 * another listener left there. While the share starts, a loader dialog from
 * NotificationDetailAdapter.getLoader shows, and it is dismissed after five seconds. A failed
 * check gives a "Link Expired" toast.
 */
package app.notification.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.audit.ui.LoaderDialog;
import app.media.MediaUtils;
import app.notification.model.NotificationDetail;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SaveClickListener implements View.OnClickListener {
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
            String.valueOf(mediaUtils.isDue(Long.parseLong(queryParameter)));
        }
        NotificationDetailAdapter notificationDetailAdapter = this.adapter;
        MediaUtils expiryUtils = this.itemRef.element;
        // Expires must be present and numeric here. A missing value fails the null check, and a
        // non-numeric one makes parseLong throw NumberFormatException out of onClick.
        String expires = uri.getQueryParameter("Expires");
        Intrinsics.checkNotNull(expires);
        Intrinsics.checkNotNullExpressionValue(expires, "uri.getQueryParameter(\"Expires\")!!");
        notificationDetailAdapter.expiringSoon = expiryUtils.isDue(Long.parseLong(expires));
        NotificationDetailAdapter currentAdapter = this.adapter;
        boolean linkValid = currentAdapter.expiringSoon;
        Intrinsics.checkNotNullExpressionValue(view, "it");
        // On true the loader shows and the share starts. On false the method falls through to the
        // toast.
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
            // file and filename must be non-null; each check throws otherwise.
            Intrinsics.checkNotNull(file);
            String filename = this.item.getFilename();
            Intrinsics.checkNotNull(filename);
            Context shareContext = view.getContext();
            Intrinsics.checkNotNullExpressionValue(shareContext, "it.context");
            fileManager.shareFile(file, filename, shareContext);
            // The dismissal runs on a fixed 5000 ms timer on the click thread, whenever the share
            // completes. getLoader is asked again because the dialog may have been created since.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    NotificationDetailAdapter loaderOwner = SaveClickListener.this.adapter;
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

    public SaveClickListener(NotificationDetailAdapter notificationDetailAdapter, NotificationDetail notificationDetail, Ref.ObjectRef<MediaUtils> modelHolder) {
        this.adapter = notificationDetailAdapter;
        this.item = notificationDetail;
        this.itemRef = modelHolder;
    }
}

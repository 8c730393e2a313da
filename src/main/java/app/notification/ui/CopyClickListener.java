/*
 * Handles a tap on a notification attachment. It checks the Expires value in the file URL and,
 * when MediaUtils.isDue returns true, passes the file to MediaUtils.shareFile while a loader
 * dialog shows for five seconds. The result is stored in the adapter's shared expiringSoon flag
 * and read back at once, so this click overwrites whatever binding or another listener left there.
 * NotificationDetailAdapter.parseExpires turns the Expires text into a number and getLoader
 * supplies the dialog; otherwise a "Link Expired" toast appears.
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

public final class CopyClickListener implements View.OnClickListener {
    public final NotificationDetailAdapter adapter;
    public final NotificationDetail item;
    /**
     * Shared with the other listeners of the same row; onBindViewHolder puts MediaUtils.INSTANCE
     * in it.
     */
    public final Ref.ObjectRef<MediaUtils> itemRef;

    @Override
    public final void onClick(final View view) {
        Uri uri = Uri.parse(this.item.getFile());
        String queryParameter = uri.getQueryParameter("Expires");
        if (queryParameter != null && NotificationDetailAdapter.parseExpires(queryParameter) != null) {
            MediaUtils mediaUtils = this.itemRef.element;
            Intrinsics.checkNotNullExpressionValue(queryParameter, "it");
            String.valueOf(mediaUtils.isDue(Long.parseLong(queryParameter)));
        }
        NotificationDetailAdapter notificationDetailAdapter = this.adapter;
        MediaUtils expiryUtils = this.itemRef.element;
        // The file URL should carry a numeric Expires parameter. A missing or non-numeric value
        // is treated as an expired link.
        String expires = uri.getQueryParameter("Expires");
        // Example: Expires=123 gives 123, and isDue then decides. Expires=abc, or no Expires at
        // all, gives null and takes the expired path.
        Long expiresAt = NotificationDetailAdapter.parseExpires(expires);
        if (expiresAt == null) {
            notificationDetailAdapter.expiringSoon = false;
        } else {
            Intrinsics.checkNotNull(expires);
            Intrinsics.checkNotNullExpressionValue(expires, "uri.getQueryParameter(\"Expires\")!!");
            notificationDetailAdapter.expiringSoon = expiryUtils.isDue(expiresAt);
        }
        NotificationDetailAdapter currentAdapter = this.adapter;
        boolean linkValid = currentAdapter.expiringSoon;
        Intrinsics.checkNotNullExpressionValue(view, "it");
        // When true, the loader is shown before the share starts. Its dismissal is timed, not tied
        // to the share finishing.
        if (linkValid) {
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "it.context");
            // getLoader can return null on a first tap outside en_GB, because the dialog is built
            // only after the translations load. The null check then skips showing it.
            LoaderDialog loader = NotificationDetailAdapter.getLoader(currentAdapter, context);
            if (loader != null) {
                loader.show();
            }
            MediaUtils fileManager = this.adapter.fileManager;
            String file = this.item.getFile();
            // Both file and filename must be non-null here; a null one makes its check throw.
            Intrinsics.checkNotNull(file);
            String filename = this.item.getFilename();
            Intrinsics.checkNotNull(filename);
            Context shareContext = view.getContext();
            Intrinsics.checkNotNullExpressionValue(shareContext, "it.context");
            fileManager.shareFile(file, filename, shareContext);
            // new Handler() binds to the calling thread's looper, which is the UI thread for a
            // click, so the dismissal runs there after 5000 ms. getLoader is asked again because
            // the dialog may have been created in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    NotificationDetailAdapter loaderOwner = CopyClickListener.this.adapter;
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

    public CopyClickListener(NotificationDetailAdapter notificationDetailAdapter, NotificationDetail notificationDetail, Ref.ObjectRef<MediaUtils> modelHolder) {
        this.adapter = notificationDetailAdapter;
        this.item = notificationDetail;
        this.itemRef = modelHolder;
    }
}

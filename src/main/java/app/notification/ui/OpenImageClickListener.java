/*
 * Handles a tap on a notification attachment by checking the Expires query parameter of its URL.
 * If the link is still valid, it opens EnlargeImageActivity with the file; otherwise it shows a
 * "Link Expired" toast. The check's result is written to the adapter's shared expiringSoon flag
 * before it is read back.
 */
package app.notification.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.media.MediaUtils;
import app.notification.model.NotificationDetail;

import io.mytag.mytagio.broadCastService.view.EnlargeImageActivity;

import kotlin.jvm.internal.Ref;

/**
 *  Opens the attachment of a notification full screen while its link has not expired
 */

public final class OpenImageClickListener implements View.OnClickListener {

    public final NotificationDetailAdapter adapter;
    public final NotificationDetail item;
    public final Ref.ObjectRef<MediaUtils> model;

    @Override
    public final void onClick(View view) {

        // getQueryParameter returns null when the URL has no Expires parameter, which the check
        // below treats as expired.
        Uri uri = Uri.parse(item.getFile());
        String expiry = uri.getQueryParameter("Expires");
        if(NotificationDetailAdapter.parseExpires(expiry)!=null){
            String.valueOf(((MediaUtils) model.element).isDue(NotificationDetailAdapter.parseExpires(expiry)));

        }
        NotificationDetailAdapter adapter = this.adapter;

        MediaUtils mediaUtils = (MediaUtils) model.element;
        String expiring_at = uri.getQueryParameter("Expires");
        // Same expiry check as saving. Expires must be present and numeric; a missing or
        // non-numeric value, or isDue returning false, shows "Link Expired" instead of opening.
        Long expiresAt = NotificationDetailAdapter.parseExpires(expiring_at);
        // The flag lives on the adapter, so it is overwritten by every open or save click on any
        // item.
        adapter.expiringSoon = expiresAt != null && mediaUtils.isDue(expiresAt);

        if(this.adapter.expiringSoon){
            Context context = view.getContext();
            // Passes the display name and the full URL, expiry query included, under the keys
            // "filename" and "file".
            Intent child = new Intent(context, EnlargeImageActivity.class);
            child.putExtra("filename", item.getFilename());
            item.getFilename();
            child.putExtra("file", item.getFile());
            Context context1 = view.getContext();
            context1.startActivity(child);
        }
        else {
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(view.getContext(), "Link Expired", duration);
            toast.show();
        }

    }

    /**
     * model is a reference holder whose element is read at click time, so the MediaUtils can be
     * assigned after the listener is created.
     */
    public OpenImageClickListener(NotificationDetailAdapter adapter, NotificationDetail item, Ref.ObjectRef<MediaUtils> model) {

        this.adapter = adapter;
        this.item = item;
        this.model = model;
    }
}

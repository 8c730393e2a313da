/*
 * Handles a tap on the save control of a notification attachment. It uses the same Expires check
 * as opening and stores the result on the adapter's expiringSoon flag. If the link is valid, it
 * shows the adapter's loader, queues a download through the adapter's fileManager and hides the
 * loader after five seconds. Otherwise it shows a "Link Expired" toast.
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

import kotlin.jvm.internal.Ref;

/**
 *  Downloads the attachment of a notification while its link has not expired,
 *  showing the loader for five seconds
 */

public final class SaveImageClickListener implements View.OnClickListener {

    public final NotificationDetailAdapter adapter;
    public final NotificationDetail item;
    public final Ref.ObjectRef<MediaUtils> model;

    @Override
    public final void onClick(View view) {
        Uri uri = Uri.parse(item.getFile());
        String expiry = uri.getQueryParameter("Expires");
        Long expiryValue = NotificationDetailAdapter.parseExpires(expiry);
        if(expiryValue!=null){
            String.valueOf(((MediaUtils) model.element).isDue(expiryValue));

        }
        NotificationDetailAdapter adapter = this.adapter;

        MediaUtils mediaUtils = (MediaUtils) model.element;
        String expiring_at = uri.getQueryParameter("Expires");
        // A missing or non-numeric Expires is treated as expired. The result is stored on the
        // shared adapter, and isDue returning false is
        // reported as "Link Expired".
        Long expiringValue = NotificationDetailAdapter.parseExpires(expiring_at);
        adapter.expiringSoon = expiringValue != null && mediaUtils.isDue(expiringValue);

        if(this.adapter.expiringSoon){
            Context context = view.getContext();
            // getLoader may return null, so show and hide are both guarded.
            LoaderDialog loader= NotificationDetailAdapter.getLoader(adapter,context);
            if (loader != null) {
                loader.show();
            }

            // The extension is taken from the URL and reused for the saved name.
            String fileType = this.adapter.fileManager.getFileExtension(item.getFile());

            String url = item.getFile();
            if (url != null) {
                MediaUtils mediaUtils1 = this.adapter.fileManager;
                Context context1 = view.getContext();
                // The saved name is the display name, then the epoch-seconds text, then the
                // extension; for example "report", "12345" and "pdf" give "report12345.pdf", so
                // repeated saves do not share a name.
                mediaUtils1.enqueueDownload(url,context1, item.getFilename()+ AppHelper.getEpochSecondsText()+"."+fileType);
            }

            File file = Environment.getExternalStorageDirectory();
            String path = file.getPath();


            File file2 = new File(Environment.DIRECTORY_PICTURES);
            String path2 = file2.getAbsolutePath();

            String fileName = path + path2 + File.separator + item.getFilename()+"."+fileType;
            File file1 = new File(fileName);
            // The Handler is bound to the looper of the thread running onClick, which is the UI
            // thread for a click, so hide runs there. The five-second delay is fixed and does not
            // wait for the download to finish.
            new Handler().postDelayed(new Runnable() {

                @Override
                public final void run() {
                    NotificationDetailAdapter adapter = SaveImageClickListener.this.adapter;
                    View clickedView = view;
                    Context context = clickedView.getContext();


                    // The loader is looked up again at hide time from the adapter and the clicked
                    // view's context.
                    LoaderDialog loader= NotificationDetailAdapter.getLoader(adapter,context);
                    if (loader != null) {
                        loader.hide();
                    }
                } // This method will hide the progress bar
            }, 5000);
        }
        else {
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(view.getContext(), "Link Expired", duration);
            toast.show();

        }


    }

    /**
     * Same parameters as the open listener; the adapter supplies both the shared flag and the
     * fileManager used for downloading.
     */
    public SaveImageClickListener(NotificationDetailAdapter adapter, NotificationDetail item, Ref.ObjectRef<MediaUtils> model) {

        this.adapter = adapter;
        this.item = item;
        this.model = model;
    }
}

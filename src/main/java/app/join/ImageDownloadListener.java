/*
 * Click handler for the image screen's download action. It shows the activity's loader, asks the
 * activity's file helper to download the image at filePath, and hides the loader after a fixed
 * two-second delay rather than when the download completes.
 */
package app.join;

import android.os.Environment;
import android.os.Handler;
import android.view.View;

import app.audit.ui.LoaderDialog;
import app.media.AppHelper;

import io.mytag.mytagio.broadCastService.view.EnlargeImageActivity;

import java.io.File;

public final class ImageDownloadListener implements View.OnClickListener {
    public final EnlargeImageActivity activity;

    public ImageDownloadListener(EnlargeImageActivity enlargeImageActivity) {
        this.activity = enlargeImageActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EnlargeImageActivity enlargeImageActivity = this.activity;
        // getLoader may return null, so both show and hide are guarded.
        LoaderDialog loader = enlargeImageActivity.getLoader(enlargeImageActivity);
        if (loader != null) {
            loader.show();
        }
        String fileExtension = this.activity.fileHelper.getFileExtension(this.activity.filePath);
        // The saved name is fileName, then the epoch-seconds text, a dot and the extension. For
        // example, "photo", "123" and "png" give "photo123.png", so downloads made in different
        // seconds get distinct names.
        this.activity.fileHelper.downloadImage(this.activity.filePath, this.activity, this.activity.fileName + AppHelper.getEpochSecondsText() + '.' + fileExtension);
        String picturePath = Environment.getExternalStorageDirectory() + new File(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + this.activity.fileName + '.' + fileExtension;
        new File(picturePath);
        // The Handler is created on the click's thread. Its Runnable fetches the loader again when
        // it fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                EnlargeImageActivity enlargeImageActivity = ImageDownloadListener.this.activity;
                LoaderDialog loader = enlargeImageActivity.getLoader(enlargeImageActivity);
                if (loader != null) {
                    loader.hide();
                }
            }
        }, 2000);
    }
}

/*
 * Click handler for the image screen's share action. It shows the activity's loader, passes
 * filePath and fileName to the file helper's share routine with the activity, and hides the loader
 * on a fixed five-second timer.
 */
package app.join;

import android.os.Handler;
import android.view.View;

import app.audit.ui.LoaderDialog;

import io.mytag.mytagio.broadCastService.view.EnlargeImageActivity;

public final class ImageShareListener implements View.OnClickListener {
    public final EnlargeImageActivity activity;

    public ImageShareListener(EnlargeImageActivity enlargeImageActivity) {
        this.activity = enlargeImageActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EnlargeImageActivity enlargeImageActivity = this.activity;
        LoaderDialog loader = enlargeImageActivity.getLoader(enlargeImageActivity);
        if (loader != null) {
            loader.show();
        }
        // The loader is hidden only by the timer below, so it stays visible for the full delay
        // whatever the share routine does.
        this.activity.fileHelper.shareFile(this.activity.filePath, this.activity.fileName, this.activity);
        // Hide the loader again once the share has had time to start
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                EnlargeImageActivity enlargeImageActivity = ImageShareListener.this.activity;
                LoaderDialog loader = enlargeImageActivity.getLoader(enlargeImageActivity);
                if (loader != null) {
                    loader.hide();
                }
            }
        }, 5000);
    }
}

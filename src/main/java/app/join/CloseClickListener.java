/*
 * Click handler that ends the given image screen by calling its finish method whenever a view it
 * is bound to is tapped.
 */
package app.join;

import android.view.View;

import io.mytag.mytagio.broadCastService.view.EnlargeImageActivity;

public final class CloseClickListener implements View.OnClickListener {
    public final EnlargeImageActivity activity;

    public CloseClickListener(EnlargeImageActivity enlargeImageActivity) {
        this.activity = enlargeImageActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}

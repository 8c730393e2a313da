/*
 * Translation callback that rebuilds the image screen's loader dialog with translated texts once a
 * translation set has loaded.
 */
package app.join;

import android.content.Context;

import app.audit.ui.LoaderDialog;
import app.translation.TranslationCallback;
import app.translation.Translator;

import io.mytag.mytagio.broadCastService.view.EnlargeImageActivity;

import java.util.HashMap;

public final class EnlargeImageLoaderInitializer implements TranslationCallback {
    public final EnlargeImageActivity activity;
    public final Context context;

    public EnlargeImageLoaderInitializer(EnlargeImageActivity enlargeImageActivity, Context context) {
        this.activity = enlargeImageActivity;
        this.context = context;
    }

    @Override // app.translation.TranslationCallback
    public void onLoaded(HashMap<String, String> hashMap) {
        Translator instance = Translator.getInstance();
        EnlargeImageActivity enlargeImageActivity = this.activity;
        // Looks up the "loader" and "loader_message" keys after the load has finished, so the
        // texts come from the loaded strings. The dialog uses the stored context, while the
        // lookups use the application context. Any earlier loader on the activity is replaced.
        enlargeImageActivity.loader = new LoaderDialog(this.context, instance.translate("loader", enlargeImageActivity.getApplicationContext()), instance.translate("loader_message", this.activity.getApplicationContext()));
    }
}

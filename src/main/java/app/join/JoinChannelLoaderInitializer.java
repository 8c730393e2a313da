/*
 * Translation callback that, once strings are loaded, replaces the join-channel activity's loader
 * with a new dialog titled and worded from the translated "loader" and "loader_message" keys.
 */
package app.join;

import app.audit.ui.LoaderDialog;
import app.translation.TranslationCallback;
import app.translation.Translator;

import io.mytag.mytagio.broadCastService.view.JoinChannelActivity;

import java.util.HashMap;

public final class JoinChannelLoaderInitializer implements TranslationCallback {
    public final JoinChannelActivity activity;

    public JoinChannelLoaderInitializer(JoinChannelActivity joinChannelActivity) {
        this.activity = joinChannelActivity;
    }

    @Override // app.translation.TranslationCallback
    public void onLoaded(HashMap<String, String> hashMap) {
        Translator instance = Translator.getInstance();
        JoinChannelActivity joinChannelActivity = this.activity;
        // The activity itself serves as the dialog's context, while the text lookups go through
        // its application context.
        joinChannelActivity.loader = new LoaderDialog(joinChannelActivity, instance.translate("loader", joinChannelActivity.getApplicationContext()), instance.translate("loader_message", this.activity.getApplicationContext()));
    }
}

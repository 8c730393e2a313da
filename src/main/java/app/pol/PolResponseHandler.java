/*
 * Handles the server's answer to the start-of-shift call in POLActivity. Success starts a patrol
 * sync that reports to a SwipeTagHandler, built with the activity in both of its arguments.
 * Failure re-enables the start button and hides the loader. It then shows a warning whose wording
 * depends on the stored locale.
 */
package app.pol;

import android.widget.Button;

import app.api.PrefsStore;
import app.audit.ui.LoaderDialog;
import app.audit.ui.ResultCallback;
import app.pol.sync.json.PatrolSyncer;
import app.translation.TranslationCallback;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.polModule.POLActivity;

import java.util.HashMap;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class PolResponseHandler implements ResultCallback  {

    public final POLActivity activity;

    public PolResponseHandler(POLActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean isSuccess, Object errorResponse) {
        if (isSuccess) {

            POLActivity activity = this.activity;
            Objects.requireNonNull(activity);

            Intrinsics.checkNotNullParameter(activity, "context");

            PatrolSyncer syncer = new PatrolSyncer();
            // The same activity is passed twice to SwipeTagHandler. sync's second argument is
            // true, as in the end-shift handler.
            syncer.sync(activity, true, (ResultCallback) (new SwipeTagHandler(activity, activity)));

        } else {

            // Unlike the end-shift handler, these null checks skip a missing button or loader
            // without throwing.
            Button startShiftButton = this.activity.getStart_shift();
            if (startShiftButton != null) {
                startShiftButton.setEnabled(true);
            }

            LoaderDialog loader = this.activity.getLoader();
            if (loader != null) {
                loader.hide();
            }

            // Only the exact locale string "en_GB" takes the resource path, which appends
            // errorResponse to the warning. Any other value, such as "en_US", takes the
            // translation path.
            if (Intrinsics.areEqual(PrefsStore.getLocale(activity), "en_GB")) {

                this.activity.showSnackbar(activity.getResources().getString(R.string.pol_error_warning) + errorResponse);

            } else {

                // Other locales load the "pol" translation set asynchronously. The snackbar
                // appears only in onLoaded and shows the translated warning without errorResponse.
                // checkNotNull throws if the key returns no text.
                Translator.getInstance().load("pol", this.activity, new TranslationCallback() {
                    @Override
                    public final void onLoaded(HashMap<String, String> data) {
                        Translator langManager = Translator.getInstance();
                        String message = langManager.translate("pol_error_warning", activity.getApplicationContext());
                        Intrinsics.checkNotNullExpressionValue(message, "langManager.getTranslati…rning,applicationContext)");
                        activity.showSnackbar(message);
                    }
                });

            }

            return;
        }
    }

}

/*
 * Handles the server's answer to the end-of-shift call in POLEndActivity. On success it starts a
 * patrol sync whose result goes to a SwipeResultCallback. On failure it restores the screen so the
 * user can try again, and shows the error text.
 */
package app.pol;

import android.widget.Button;

import app.audit.ui.LoaderDialog;
import app.audit.ui.ResultCallback;
import app.pol.sync.json.PatrolSyncer;

import io.mytag.mytagio.polModule.POLEndActivity;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class PolEndResponseHandler implements ResultCallback {
    public final POLEndActivity activity;

    public PolEndResponseHandler(POLEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean isSuccess, Object errorResponse) {
        if (isSuccess) {

            POLEndActivity activity = this.activity;
            // requireNonNull throws if the handler was built without an activity.
            Objects.requireNonNull(activity);

            Intrinsics.checkNotNullParameter(activity, "context");

            PatrolSyncer syncer = new PatrolSyncer();
            syncer.sync(activity, true, (ResultCallback) (new SwipeResultCallback(activity)));
        } else {

            // Re-enabled so the end-shift button can be pressed again. checkNotNull throws if the
            // activity has no button.
            Button endShiftButton = this.activity.getEndShiftButton();
            Intrinsics.checkNotNull(endShiftButton);
            endShiftButton.setEnabled(true);

            LoaderDialog loader = this.activity.getLoader();
            if (loader != null) {
                loader.hide();
            }

            // errorResponse is joined in as text, so a JSON error body, or the word null, sits
            // between "Failed. " and the sync advice.
            this.activity.showSnackbar(("Failed. " + errorResponse) + "Please Sync the app to get the latest details");
        }
    }
}

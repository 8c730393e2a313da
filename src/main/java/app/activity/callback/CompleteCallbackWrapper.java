/*
 * Turns the delegate's outcome into a fixed message: "complete" on success and "incomplete" on
 * failure, so the inner result value never reaches the caller. The view argument is not stored.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.HomeDashboardView;

import app.audit.ui.ResultCallback;

/** Wraps a ResultCallback to ensure the outer caller receives completion notification. **/
public class CompleteCallbackWrapper implements ResultCallback {
    public final ResultCallback delegate;

    public CompleteCallbackWrapper(HomeDashboardView view, ResultCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(boolean success, Object result) {
        // On success the result must be non-null, because toString is called on it before the
        // delegate is notified.
        if (success) {
            String message = result.toString();
            delegate.onResult(true, "complete");
        } else delegate.onResult(false, "incomplete");
    }
}

/*
 * Passes only the success flag on to the delegate, replacing the payload with the fixed text
 * "completion" or "not completion". The view argument is not stored.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.HomeDashboardView;

import app.audit.ui.ResultCallback;

public class CompletionForwarder implements ResultCallback {
    public final ResultCallback delegate;

    /**
     * The second argument, named context, becomes the delegate.
     */
    public CompletionForwarder(HomeDashboardView view, ResultCallback context) {
        this.delegate = context;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            delegate.onResult(true, "completion");
        } else delegate.onResult(false, "not completion");
    }
}

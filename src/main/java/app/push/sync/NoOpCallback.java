/*
 * Result callback that ignores both the success flag and the model.
 */
package app.push.sync;

import app.audit.ui.ResultCallback;

public final class NoOpCallback implements ResultCallback {

    public static final NoOpCallback INSTANCE = new NoOpCallback();


    @Override
    public final void onResult(boolean success, Object model) {
    }


}

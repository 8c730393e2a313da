/*
 * A result callback that ignores every result, and also the view it is built with, for callers
 * that need a callback but no follow-up.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.HomeDashboardView;

import app.audit.ui.ResultCallback;

public class NoOpCallback implements ResultCallback {
    public NoOpCallback(HomeDashboardView view) {

    }

    @Override
    public void onResult(boolean success, Object result) {}

}

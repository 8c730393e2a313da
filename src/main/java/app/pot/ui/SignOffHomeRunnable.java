/*
 * A Runnable that opens HomeDashboardView from the sign-off screen when it runs.
 */
package app.pot.ui;

import android.content.Intent;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.potModule.view.POTSigningOffActivity;

public final class SignOffHomeRunnable implements Runnable {

    public final POTSigningOffActivity activity;

    public SignOffHomeRunnable(POTSigningOffActivity activity) {
        this.activity = activity;
    }

    /**
     * No intent flags are set, and the sign-off activity is not finished here.
     */
    @Override
    public final void run() {
        final POTSigningOffActivity signOffActivity = activity;
        Intent homeIntent = new Intent(activity, HomeDashboardView.class);
        signOffActivity.startActivity(homeIntent);
    }
}

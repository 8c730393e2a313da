/*
 * Click handler that expands the activity's QR search view, so tapping the control opens it ready
 * for a query.
 */
package app.activity.callback;

import android.view.View;

import io.mytag.mytagio.activity.SwipeLogsListActivity;

public class SwipeLogsFilterClickListener implements View.OnClickListener {
    public final SwipeLogsListActivity activity;

    public SwipeLogsFilterClickListener(SwipeLogsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.qrSearchView.setIconified(false);
    }
}

/*
 * Click handler that expands the activity's sync search view, so tapping the control opens it
 * ready for a query.
 */
package app.activity.callback;

import android.view.View;

import io.mytag.mytagio.activity.SwipeLogsListActivity;

public class SwipeLogsSearchClickListener implements View.OnClickListener {
    public final SwipeLogsListActivity activity;

    public SwipeLogsSearchClickListener(SwipeLogsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.syncSearchView.setIconified(false);
    }
}

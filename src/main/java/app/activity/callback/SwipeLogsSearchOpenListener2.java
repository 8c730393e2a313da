/*
 * Click handler that expands the activity's swipe search view, so tapping the control opens it
 * ready for a query.
 */
package app.activity.callback;

import android.view.View;

import io.mytag.mytagio.activity.SwipeLogsListActivity;

public class SwipeLogsSearchOpenListener2 implements View.OnClickListener {
    public final SwipeLogsListActivity activity;

    public SwipeLogsSearchOpenListener2(SwipeLogsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.swipeSearchView.setIconified(false);
    }
}

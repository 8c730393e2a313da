/*
 * Click handler that expands the activity's all-logs search view by calling setIconified(false),
 * which opens its text field.
 */
package app.activity.callback;

import android.view.View;

import io.mytag.mytagio.activity.SwipeLogsListActivity;

public class SwipeLogsSearchOpenListener implements View.OnClickListener {
    public final SwipeLogsListActivity activity;

    public SwipeLogsSearchOpenListener(SwipeLogsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.allSearchView.setIconified(false);
    }
}

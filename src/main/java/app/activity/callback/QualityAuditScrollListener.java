package app.activity.callback;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.mytag.mytagio.activity.QualityAuditActivity;

/**
 * Pages the quality audit list. When the last completely visible row is the last row, it appends
 * a null placeholder row and runs AuditListTrimmer after two seconds.
 */
public class QualityAuditScrollListener extends RecyclerView.OnScrollListener {
    public final QualityAuditActivity activity;
    
    public QualityAuditScrollListener(QualityAuditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // isFiltering blocks another load while one is waiting, so fast scrolling adds only one
        // placeholder.
        if (!activity.isFiltering && layoutManager != null &&
            layoutManager.findLastCompletelyVisibleItemPosition() == activity.audits.size() - 1) {
            activity.audits.size();
            String.valueOf(activity.isFiltering);
            activity.audits.add(null);

            // Posted to the list so the adapter is not notified from inside the scroll callback.
            activity.auditList.post(new QualityAuditScrollRunnable(activity));

            Handler handler = new Handler();
            handler.postDelayed(new AuditListTrimmer(activity), 2000);
            activity.isFiltering = true;
        }
    }
    
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }
}

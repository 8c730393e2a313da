/*
 * Posted to the audit list so the adapter learns of the null placeholder appended to audits, by
 * notifying an insert at the last index.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.QualityAuditActivity;

public class QualityAuditScrollRunnable implements Runnable {
    public final QualityAuditActivity activity;
    
    public QualityAuditScrollRunnable(QualityAuditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.auditAdapter.notifyItemInserted(activity.audits.size() - 1);
    }
}

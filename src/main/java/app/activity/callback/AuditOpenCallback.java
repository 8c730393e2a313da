/*
 * Runs after an audit fetch succeeds. It advances the dashboard's audit offset by one page and
 * requests that page while more items remain. When the owner asks for it, it then closes any
 * showing loading dialog and opens the audit property screen for a result with request code 108.
 * The paging values are kept as strings on the dashboard and parsed on each use.
 */
package app.activity.callback;

import android.content.Intent;

import app.audit.ui.ResultCallback;
import io.mytag.mytagio.activity.AuditScheduleCallback;
import io.mytag.mytagio.activity.QualityAuditPropertyActivity;

public class AuditOpenCallback implements ResultCallback {

    public final AuditScheduleCallback parent;

    public AuditOpenCallback(AuditScheduleCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            // Paginate only when there is more than one page
            if (parent.owner.dashboard.auditTotalItems >= Integer.parseInt(parent.owner.dashboard.auditPageSize)) {
                //Next page
                int next = Integer.parseInt(parent.owner.dashboard.auditOffset);

                // The offset moves forward only while it is below total minus page size. With
                // total 45 and size 20, offset 0 becomes 20 and 20 becomes 40. At 40, which is not
                // below 25, paging stops.
                if (next < (parent.owner.dashboard.auditTotalItems - Integer.parseInt(parent.owner.dashboard.auditPageSize))) {
                    next += Integer.parseInt(parent.owner.dashboard.auditPageSize);
                    parent.owner.dashboard.auditOffset = String.valueOf(next);
                    parent.owner.dashboard.loadAuditPage(false, true);
                }
            }

            if (parent.owner.openAuditProperty) {
                // Both checks guard the dismiss, so a missing or already hidden dialog is skipped.
                if(parent.owner.dashboard.getLoadingDialog()!=null && parent.owner.dashboard.getLoadingDialog().isShowing())
                    parent.owner.dashboard.getLoadingDialog().dismiss();
                Intent intent = new Intent(parent.owner.dashboard, QualityAuditPropertyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                parent.owner.dashboard.startActivityForResult(intent, 108);
            }
        }
    }

}

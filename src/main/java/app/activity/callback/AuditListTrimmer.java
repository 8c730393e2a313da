/*
 * Drops the last row of the audit list and records the remaining row count as the next page's
 * offset. It then appends that page of quality audits from the local database, refreshes the
 * adapter and clears the filtering flag.
 */
package app.activity.callback;

import database.TagDatabase;
import app.survey.model2.AuditItem;
import io.mytag.mytagio.activity.QualityAuditActivity;

import java.util.List;

public class AuditListTrimmer implements Runnable {

    public final QualityAuditActivity activity;

    public AuditListTrimmer(QualityAuditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Remove the last item and load the next page
        activity.audits.remove(activity.audits.size() - 1);
        // The count after removal doubles as the offset and is stored as text in filterAddress.
        // For example, 21 rows minus one gives "20".
        int scrolltosize = activity.audits.size();
        activity.auditAdapter.notifyItemRemoved(activity.audits.size());
        activity.filterAddress = String.valueOf(scrolltosize);
        if ((scrolltosize - 1) < (scrolltosize + 10)) {
            List<AuditItem> itemList = new TagDatabase(activity).getQualityAuditPage(activity.filterAddress, activity.initProperty);
            activity.audits.addAll(itemList);
            activity.auditAdapter.notifyDataSetChanged();
            activity.isFiltering = false;
        }
    }
}

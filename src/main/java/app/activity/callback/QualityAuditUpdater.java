/*
 * Runs when a request finishes, whatever its outcome. It sets this tag's quality audit rows whose
 * flag is "true" to "false" in the local SQLite table. It then passes the tag id, audit record and
 * refresh choice to the dashboard's static applyAuditRecord.
 */
package app.activity.callback;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.audit.ui.ResultCallback;
import database.TagDatabase;
import app.survey.model2.TagRecord;
import io.mytag.mytagio.activity.HomeDashboardView;

public class QualityAuditUpdater implements ResultCallback {

    public final HomeDashboardView dashboard;

    public final String mytagId;

    public final TagRecord auditRecord;

    public final boolean refresh;

    public QualityAuditUpdater(HomeDashboardView dashboard, String mytagId, TagRecord auditRecord, boolean refresh) {
        this.dashboard = dashboard;
        this.mytagId = mytagId;
        this.auditRecord = auditRecord;
        this.refresh = refresh;
    }

    @Override
    public void onResult(boolean success, Object result) {
        // Clear the pending flag on this tag's quality audits
        TagDatabase tagDatabase = new TagDatabase(dashboard);
        SQLiteDatabase db = tagDatabase.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("flag", "false");
        // Flags are stored as text, so the match uses String.valueOf(true), which is "true". Rows
        // for other tags, or rows already "false", are left unchanged.
        db.update("quality_audits", values, " mytagid=? AND flag=?", new String[]{String.valueOf(mytagId), String.valueOf(true)});
        db.close();
        // This runs only after the update and close, so applyAuditRecord sees the cleared flags.
        HomeDashboardView.applyAuditRecord(dashboard, mytagId, auditRecord, refresh);
    }
}

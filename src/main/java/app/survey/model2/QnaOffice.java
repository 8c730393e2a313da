/*
 * Holds an office's Q&A sync status, with Gson names office_id, office_name, sync_status and
 * created_at for JSON mapping. syncQnaOffices writes a list of these into qna_office_status_table.
 * For each office it checks whether a row with that office_id exists, then passes the office to
 * TagDatabase.saveOfficeStatus with true when none does and false when one does. It returns false
 * for a non-empty list and true for an empty one, and never calls the callback.
 */
package app.survey.model2;

import android.content.Context;
import android.database.Cursor;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;

import com.google.gson.annotations.SerializedName;

import database.TagDatabase;

import java.util.ArrayList;

public final class QnaOffice {
    /**
     * Has no SerializedName, so Gson maps it under its field name. Only the constructor that takes
     * localId sets it.
     */
    public int localId;
    @SerializedName("office_id")
    private int officeId;
    @SerializedName("office_name")
    private String officeName;
    @SerializedName("sync_status")
    private int syncStatus;
    @SerializedName("created_at")
    private long createdAt;

    /**
     * officeName is set to "" and then overwritten by the argument, so a null argument leaves it
     * null.
     */
    public QnaOffice(int localId, int officeId, String officeName, int syncStatus, long createdAt) {
        this.officeName = "";
        this.localId = localId;
        this.officeId = officeId;
        this.officeName = officeName;
        this.syncStatus = syncStatus;
        this.createdAt = createdAt;
    }

    public QnaOffice(int officeId, String officeName, int syncStatus, long createdAt) {
        this.officeName = "";
        this.officeId = officeId;
        this.officeName = officeName;
        this.syncStatus = syncStatus;
        this.createdAt = createdAt;
    }

    /**
     * Gson uses this no-argument constructor, so JSON without office_name leaves the "" set here.
     */
    public QnaOffice() {
        this.officeName = "";
    }

    public final int getOfficeId() {
        return this.officeId;
    }

    public final String getOfficeName() {
        return this.officeName;
    }

    public final int getSyncStatus() {
        return this.syncStatus;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final boolean syncQnaOffices(ArrayList<QnaOffice> qNAOfficeDetails, Context mContext, ResultCallback responseHandler) {
        TagDatabase dbHelper = new TagDatabase(mContext);
        if (qNAOfficeDetails.size() > 0) {
            qNAOfficeDetails.size();
            if (AppConfig.offlineMode) {
                qNAOfficeDetails.size();
            }

            // The size is read once before the loop. The loop reads officeId straight from each
            // item's private field, which is allowed within the class.
            int count = qNAOfficeDetails.size();

            for (int i = 0; i < count; ++i) {
                int patrolId = qNAOfficeDetails.get(i).officeId;
                String OFFICE_SELECT_QUERY = "SELECT * FROM " + "qna_office_status_table" + "  WHERE office_id=? ";
                // The id is bound as a string, because rawQuery takes only String arguments.
                Cursor queryOfficeStatusCursor = dbHelper.database.rawQuery(OFFICE_SELECT_QUERY, new String[]{String.valueOf(patrolId)}, null);
                // True when at least one row matched, since moveToFirst fails on an empty cursor.
                boolean existsOfficeId = !queryOfficeStatusCursor.moveToFirst() ? false : true;
                queryOfficeStatusCursor.close();
                if (!existsOfficeId) {
                    if (AppConfig.offlineMode) {
                        String.valueOf(qNAOfficeDetails.get(i).officeId);
                    }

                    dbHelper.saveOfficeStatus(true, qNAOfficeDetails.get(i), false);
                } else {
                    if (AppConfig.offlineMode) {
                        String.valueOf(qNAOfficeDetails.get(i).officeId);
                    }

                    dbHelper.saveOfficeStatus(false, qNAOfficeDetails.get(i), false);
                }
            }

            return false;
        } else {
            return true;
        }
    }
}

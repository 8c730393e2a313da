/*
 * Holds one sync summary as strings: success, failure and total counts for swipes, incidents,
 * surveys, audits and pots, plus a timeStamp string. Getters expose the counts,
 * getTimeStampSeconds turns the timeStamp into a long, and saveSyncSummaries writes a list of
 * summaries into the sync_summary table through TagDatabase. Each entry gets its own insert with
 * no shared transaction. The save method reads only from the list it is given, never from the
 * fields of the instance it is called on.
 */
package app.survey.model2;

import android.content.ContentValues;
import android.content.Context;

import database.TagDatabase;

import app.media.AppHelper;

import java.util.ArrayList;

public class SyncSummary extends SortableItem {
    /**
     * Only the first constructor sets rowId; the other leaves it at 0, and saveSyncSummaries does
     * not put it into any column.
     */
    public int rowId;
    public String swipeSuccess, swipeFailure, swipeCount, incidentSuccess, incidentFailure, incidentCount;
    /**
     * Counts are kept as strings and stored in the table exactly as given, so any caller that
     * needs arithmetic on them must parse them first.
     */
    public String surveySuccess, surveyFailure, surveyCount, auditSuccess, auditFailure, auditCount, potCount, potFailure, potSuccess, timeStamp;

    public SyncSummary() {
    }

    /**
     * Parameters come as success, failure, count for each category, while the field list declares
     * pot as count, failure, success; callers must follow the parameter order, not the field
     * order.
     */
    public SyncSummary(int rowId, String swipeSuccess, String swipeFailure, String swipeCount,
                       String incidentSuccess, String incidentFailure, String incidentCount,
                       String surveySuccess, String surveyFailure, String surveyCount,
                       String auditSuccess, String auditFailure, String auditCount,
                       String potSuccess, String potFailure, String potCount, String timeStamp) {
        this.rowId = rowId;
        this.swipeSuccess = swipeSuccess;
        this.swipeFailure = swipeFailure;
        this.swipeCount = swipeCount;
        this.incidentSuccess = incidentSuccess;
        this.incidentFailure = incidentFailure;
        this.incidentCount = incidentCount;
        this.surveySuccess = surveySuccess;
        this.surveyFailure = surveyFailure;
        this.surveyCount = surveyCount;
        this.auditSuccess = auditSuccess;
        this.auditFailure = auditFailure;
        this.auditCount = auditCount;
        this.potSuccess = potSuccess;
        this.potFailure = potFailure;
        this.potCount = potCount;
        this.timeStamp = timeStamp;
    }

    /**
     * Same assignments as the constructor above, but without rowId, which stays 0.
     */
    public SyncSummary(String swipeSuccess, String swipeFailure, String swipeCount,
                       String incidentSuccess, String incidentFailure, String incidentCount,
                       String surveySuccess, String surveyFailure, String surveyCount,
                       String auditSuccess, String auditFailure, String auditCount,
                       String potSuccess, String potFailure, String potCount, String timeStamp) {
        this.swipeSuccess = swipeSuccess;
        this.swipeFailure = swipeFailure;
        this.swipeCount = swipeCount;
        this.incidentSuccess = incidentSuccess;
        this.incidentFailure = incidentFailure;
        this.incidentCount = incidentCount;
        this.surveySuccess = surveySuccess;
        this.surveyFailure = surveyFailure;
        this.surveyCount = surveyCount;
        this.auditSuccess = auditSuccess;
        this.auditFailure = auditFailure;
        this.auditCount = auditCount;
        this.potSuccess = potSuccess;
        this.potFailure = potFailure;
        this.potCount = potCount;
        this.timeStamp = timeStamp;
    }

    public String getAuditCount() {
        return auditCount;
    }

    public String getAuditFailure() {
        return auditFailure;
    }

    public String getAuditSuccess() {
        return auditSuccess;
    }

    /**
     * Any exception from parseLongOrZero gives 0, so 0 also stands for a timeStamp that cannot be parsed.
     */
    public long getTimeStampSeconds() {
        try {
            return AppHelper.parseLongOrZero(timeStamp);
        } catch (Exception e) {
            return 0L;
        }
    }

    public String getIncidentCount() {
        return incidentCount;
    }

    public String getIncidentFailure() {
        return incidentFailure;
    }

    public String getIncidentSuccess() {
        return incidentSuccess;
    }

    public String getPotCount() {
        return potCount;
    }

    public String getPotFailure() {
        return potFailure;
    }

    public String getPotSuccess() {
        return potSuccess;
    }

    public String getSurveyCount() {
        return surveyCount;
    }

    public String getSurveyFailure() {
        return surveyFailure;
    }

    public String getSurveySuccess() {
        return surveySuccess;
    }

    public String getSwipeCount() {
        return swipeCount;
    }

    public String getSwipeFailure() {
        return swipeFailure;
    }

    public String getSwipeSuccess() {
        return swipeSuccess;
    }

    /**
     * Returns true only for an empty list, where nothing is written, and false for any non-empty
     * list whatever the inserts did, so the return value does not tell how many rows were stored.
     * A null list throws at qs.size() after TagDatabase is created but before any insert.
     */
    public boolean saveSyncSummaries(ArrayList<SyncSummary> qs, Context context) {
        TagDatabase db = new TagDatabase(context);
        if (qs.size() > 0) {
            // Null entries are skipped, so a list [a, null, b] attempts exactly two inserts.
            for (int i = 0; i < qs.size(); i += 1) {
                SyncSummary s = qs.get(i);
                if (s != null) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("swipe_success", s.swipeSuccess);
                    contentValues.put("swipe_failure", s.swipeFailure);
                    contentValues.put("swipe_count", s.swipeCount);
                    contentValues.put("incident_success", s.incidentSuccess);
                    contentValues.put("incident_failure", s.incidentFailure);
                    contentValues.put("incident_count", s.incidentCount);
                    contentValues.put("survey_success", s.surveySuccess);
                    contentValues.put("survey_failure", s.surveyFailure);
                    contentValues.put("survey_count", s.surveyCount);
                    contentValues.put("audit_success", s.auditSuccess);
                    contentValues.put("audit_failure", s.auditFailure);
                    contentValues.put("audit_count", s.auditCount);
                    contentValues.put("pot_success", s.potSuccess);
                    contentValues.put("pot_failure", s.potFailure);
                    contentValues.put("pot_count", s.potCount);
                    // The timestamp column key is timeStamp while the other keys use snake_case;
                    // each key must match the sync_summary columns exactly or the row is not
                    // stored.
                    contentValues.put("timeStamp", s.timeStamp);


                    // The id returned by insert is ignored and any thrown error is caught here, so
                    // a row that is not stored neither stops the loop nor changes the return
                    // value.
                    try {
                        // Insert the data into the database
                        db.database.insert("sync_summary", null, contentValues);
                    } catch (Exception ex) {
                        // a failing row is skipped
                    } catch (Throwable t) {
                        // a failing row is skipped
                    }

                }
            }


            return false;
        } else {

            return true;
        }
    }


}

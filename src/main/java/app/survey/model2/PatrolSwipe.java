/*
 * Models one patrol swipe with tag, patrol, time, location, officer and office details, and syncs
 * a list of them into the patrol_swipe table. For each swipe, syncPatrolSwipes looks for rows
 * whose tagId or secure_tag_id equals the swipe's tagId. It calls TagDatabase.savePatrolSwipe with
 * true when none match and false when some do. The callback fires only for a non-empty list.
 */
package app.survey.model2;

import android.content.Context;
import android.database.Cursor;

import app.audit.ui.ResultCallback;

import database.TagDatabase;

import java.util.ArrayList;

/**
 * This model class is used for storing the Patrol Swipe Details
 */
public class PatrolSwipe extends SortableItem{

    public int id;
    public String tagId,secureTagId,patrolId,swipeTime,
            location,officerName,officeName,createdAt;

    public PatrolSwipe() {
    }

    public PatrolSwipe(int id, String tagId, String secureTagId, String patrolId, String swipeTime, String location, String officerName, String officeName, String createdAt) {
        this.id = id;
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.patrolId = patrolId;
        this.swipeTime = swipeTime;
        this.location = location;
        this.officerName = officerName;
        this.officeName = officeName;
        this.createdAt = createdAt;
    }

    public PatrolSwipe(String tagId, String secureTagId, String patrolId, String swipeTime, String location, String officerName, String officeName, String createdAt) {
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.patrolId = patrolId;
        this.swipeTime = swipeTime;
        this.location = location;
        this.officerName = officerName;
        this.officeName = officeName;
        this.createdAt = createdAt;
    }

    public boolean syncPatrolSwipes(ArrayList<PatrolSwipe> patrolSwipeDetails, Context mContext, ResultCallback responseHandler) {
        TagDatabase dbHelper = new TagDatabase(mContext);
        if (patrolSwipeDetails.size() > 0) {
            for (int i = 0; i < patrolSwipeDetails.size(); i++) {
                String SWIPE_SELECT_QUERY = "SELECT * FROM " + "patrol_swipe" + "  WHERE tagId=? OR secure_tag_id=? ";
                // The swipe's tagId is bound to both placeholders, so a row matches when either
                // column holds that value.
                Cursor queryCursor1 = dbHelper.database.rawQuery(SWIPE_SELECT_QUERY, new String[]{patrolSwipeDetails.get(i).tagId, patrolSwipeDetails.get(i).tagId}, null);
                // True when the count is 0, meaning no row matched.
                boolean existTagId = queryCursor1.getCount() <= 0;
                queryCursor1.close();
                if (existTagId) {
                    String SWIPE_SELECT_QUERY2 = "SELECT * FROM " + "patrol_swipe" + "  WHERE tagId=? OR secure_tag_id=? ";
                    Cursor queryCursor = dbHelper.database.rawQuery(SWIPE_SELECT_QUERY2, new String[]{patrolSwipeDetails.get(i).tagId, patrolSwipeDetails.get(i).tagId}, null);
                    // Repeats the same lookup. Since the first one found no row, moveToFirst
                    // normally returns false here, and the save with true runs.
                    boolean swipeFound = queryCursor.moveToFirst();
                    queryCursor.close();
                    if (!swipeFound) {
                        dbHelper.savePatrolSwipe(true, patrolSwipeDetails.get(i), false);
                    }
                } else {
                    dbHelper.savePatrolSwipe(false, patrolSwipeDetails.get(i), false);
                }
            }
            // Reported once, after every swipe is handled. An empty list returns true without
            // calling responseHandler.
            responseHandler.onResult(true, "complete");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {

        // Prints only id, tagId and patrolId.
        return "    ||  id = "+id+"   ||  tagId = "+tagId+"   ||  patrolId = "+patrolId;
    }
}

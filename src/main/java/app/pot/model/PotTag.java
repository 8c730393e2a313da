/*
 * Holds one POT tag as sent by the server. Gson's @SerializedName maps JSON keys to fields, so the
 * key "next_run_date" fills nextRunDate. Fields are private and have only getters, so values come
 * from a constructor or from Gson. updateSyncStatus takes a whole list of tags, looks up each
 * mytagid in pot_table, and hands every tag to TagDatabase.saveMyTagLog to insert or update it. It
 * then reports to a ResultCallback. A no-arg instance also serves as an empty placeholder row in
 * PotListScrollListener.
 */
package app.pot.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.audit.ui.ResultCallback;
import app.survey.model2.SortableItem;
import database.TagDatabase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PotTag extends SortableItem {


    /**
     * JSON key "id". The constructor without an id and the no-arg constructor leave it 0 unless
     * Gson fills it.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("tagNote")
    private String tagNote;
    @SerializedName("address")
    private String address;
    @SerializedName("next_run_date")
    private String nextRunDate;
    /**
     * Mapped as int, as are createdDate and color below, while PotSyncTask keeps these values as
     * strings. A JSON value that is not a whole number makes Gson fail to parse.
     */
    @SerializedName("days_remaining")
    private int daysRemaining;
    @SerializedName("created_date")
    private int createdDate;
    /**
     * Lower-case JSON key "mytagid". This value is the lookup key in updateSyncStatus.
     */
    @SerializedName("mytagid")
    private String mytagId;
    @SerializedName("tagurl")
    private String tagUrl;
    @SerializedName("task_type")
    private String taskType;
    @SerializedName("tolerance")
    private int tolerance;
    @SerializedName("tolerance_date")
    private String toleranceDate;
    /**
     * Stored as an int, unchanged from the constructors or from Gson.
     */
    @SerializedName("color")
    private  int color;
    @SerializedName("flag")
    private String flag;
    @SerializedName("audit_source")
    private int auditSource;
    @SerializedName("isSchedule")
    private String isSchedule;
    @SerializedName("redirecturl")
    private String redirectUrl;
    @SerializedName("close_outside_of_schedule")
    private String closeOutsideOfSchedule;

    /**
     * Upserts every tag of the list into pot_table, keyed by mytagid. The first saveMyTagLog
     * argument is true when no row exists yet and false when one does. Returns true, and tells
     * responseHandler so with the list, once every tag is saved (at once for an empty list).
     * This instance's own fields are not read.
     */
    public final boolean updateSyncStatus(ArrayList<PotTag> pOTModule, Context context, ResultCallback responseHandler) {
        // Both checks throw before the database is opened, so a null list or handler gets no
        // callback.
        Intrinsics.checkNotNullParameter(pOTModule, "pOTModule");
        Intrinsics.checkNotNullParameter(responseHandler, "responseHandler");
        boolean isFinished = false;
        // A fresh TagDatabase is made on each call; its database field is queried directly below.
        TagDatabase tagDatabase = new TagDatabase(context);

        if(pOTModule.size() > 0){

            String.valueOf(pOTModule.size());
            int i = 0;
            for(int size = pOTModule.size(); i < size; ++i) {
                String tagId = pOTModule.get(i).mytagId;
                String mytagId = pOTModule.get(i).mytagId;
                SQLiteDatabase db = tagDatabase.database;
                String query = "SELECT * FROM pot_table  WHERE mytagid=? ";
                // mytagId is bound as a parameter, not joined into the SQL text. A null mytagId
                // makes Android's binding throw IllegalArgumentException, which leaves the method
                // before the handler runs.
                String[] selectionArgs = new String[]{mytagId};
                Cursor cursor = db.rawQuery(query,selectionArgs,null);

                // Only whether rows exist matters. A count of 2 from duplicate rows is treated
                // like 1 and leads to an update. The cursor is closed before the save.
                int alreadyInserted = cursor.getCount();
                cursor.close();

                // true when no row exists yet for this tag
                boolean insert = (alreadyInserted <=  0) ? true : false;

                // Both calls pass false as the third argument; only the first argument differs.
                if(insert){
                    tagDatabase.saveMyTagLog(true, pOTModule.get(i), false);
                }else {
                    tagDatabase.saveMyTagLog(false, pOTModule.get(i), false);
                }
            }
            // Both branches set true, so any normal return is true; exceptions from the loop
            // propagate instead.
            isFinished = true;
        }else{
            isFinished = true;
        }
        responseHandler.onResult(isFinished, pOTModule);
        return isFinished;
    }
    /**
     * Leaves every field null or 0. Gson can fill such an instance, and PotListScrollListener adds
     * one to its list as a placeholder row.
     */
    public  PotTag() {

    }

    /**
     * Assigns each argument to the field in the same position, for example tolerence_parm fills
     * tolerance and audit_source_parm fills auditSource.
     */
    public PotTag(int pot_id_parm, String tag_Note_parm, String addressparm, String nextrunDateparm, int daysremaingparm,
                  int pot_create_date_parm, String mytag_id_parm, String tag_url_parm, String task_type_parm, int tolerence_parm,
                  String tolerence_date_parm,int color,String flag,int audit_source_parm,String is_schedule_parm,String redirectUrl_parm
                  ,String close_outside_of_schedule_parm){
         id = pot_id_parm;
         tagNote = tag_Note_parm;
         address = addressparm;
         nextRunDate = nextrunDateparm;
         daysRemaining =daysremaingparm ;
         createdDate =pot_create_date_parm ;
         mytagId = mytag_id_parm;
         tagUrl = tag_url_parm;
         taskType =task_type_parm ;
         tolerance =tolerence_parm ;
         toleranceDate =tolerence_date_parm;
         this.color = color;
         this.flag = flag;
         this.auditSource = audit_source_parm;
         this.isSchedule = is_schedule_parm;
         this.redirectUrl = redirectUrl_parm;
         this.closeOutsideOfSchedule = close_outside_of_schedule_parm;

    }


    public final String getAddress() {
        return this.address;
    }

    public final int getAuditSource() {
        return this.auditSource;
    }

    public final String getCloseOutsideOfSchedule() {
        return this.closeOutsideOfSchedule;
    }

    public final int getColor() {
        return this.color;
    }

    public final int getCreatedDate() {
        return this.createdDate;
    }

    public final int getDaysRemaining() {
        return this.daysRemaining;
    }

    /**
     * Returns 0 for tags built without an id.
     */
    public final int getId() {
        return this.id;
    }
    public final String getMytagId() {
        return this.mytagId;
    }
    public final String getNextRunDate() {
        return this.nextRunDate;
    }

    public final String getRedirectUrl() {
        return this.redirectUrl;
    }

    public final String getTagNote() {
        return this.tagNote;
    }

    public final String getTagUrl() {
        return this.tagUrl;
    }

    public final String getTaskType() {
        return this.taskType;
    }

    public final int getTolerance() {
        return this.tolerance;
    }

    public final String getToleranceDate() {
        return this.toleranceDate;
    }

    public final String getFlag() {
        return this.flag;
    }
    public final String getIsSchedule() {
        return this.isSchedule;
    }

    /**
     * Same assignments as the first constructor without the id, which stays 0.
     */
    public PotTag( String tag_Note_parm, String addressparm, String nextrunDateparm, int daysremaingparm,
                  int pot_create_date_parm, String mytag_id_parm, String tag_url_parm, String task_type_parm, int tolerence_parm,
                  String tolerence_date_parm,int color,String flag,int audit_source_parm,String is_schedule_parm,String redirectUrl_parm
                ,String close_outside_of_schedule_parm){
        this.tagNote = tag_Note_parm;
        this.address = addressparm;
        this.nextRunDate = nextrunDateparm;
        this.daysRemaining =daysremaingparm ;
        createdDate =pot_create_date_parm ;
        mytagId = mytag_id_parm;
        tagUrl = tag_url_parm;
        taskType =task_type_parm ;
        tolerance =tolerence_parm ;
        toleranceDate =tolerence_date_parm;
        this.color = color;
        this.flag = flag;
        this.auditSource = audit_source_parm;
        this.isSchedule = is_schedule_parm;
        this.redirectUrl = redirectUrl_parm;
        this.closeOutsideOfSchedule = close_outside_of_schedule_parm;

    }

}

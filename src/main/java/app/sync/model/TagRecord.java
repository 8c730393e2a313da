/*
 * Gson-mapped tag entry whose six string fields match the server's JSON keys, with saveAll writing
 * a list of them into the local pol_tags table in one transaction.
 */
package app.sync.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import app.config.AppConfig;

public class TagRecord {

    @SerializedName("tag_id")
    public String tagId;
    @SerializedName("stag_id")
    public String secureTagId;
    @SerializedName("tag_note")
    public String tagNote;
    @SerializedName("property_name")
    public String propertyName;
    @SerializedName("shift_status")
    public String shiftStatus;
    @SerializedName("tag_url")
    public String tagUrl;

    public TagRecord(String tagId, String secureTagId, String tagNote, String propertyName, String shiftStatus, String tagUrl) {
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.tagNote = tagNote;
        this.propertyName = propertyName;
        this.shiftStatus = shiftStatus;
        this.tagUrl = tagUrl;
    }

/**
 * Uses only its arguments, not this object's fields. Returns true only when every tag was
 * inserted; otherwise the transaction is rolled back and none of the rows stay. An empty list
 * returns true without opening a transaction.
 */
public boolean saveAll(java.util.ArrayList<TagRecord> rawTagsList, android.content.Context context) {
    boolean status = true;
    int i;
    database.TagDatabase db = new database.TagDatabase(context);
    long count = 0;

    if (rawTagsList.size() > 0) {
        db.database.beginTransaction();
        try {
            for (i = 0; i < rawTagsList.size(); i++) {

                try {
                    TagRecord local_tag = rawTagsList.get(i);

                    // The secure tag id is stored in a secure_tag_id column, while its JSON key is
                    // stag_id.
                    ContentValues content = new ContentValues();
                    content.put("tag_id", local_tag.tagId);
                    content.put("secure_tag_id", local_tag.secureTagId);
                    content.put("tag_note", local_tag.tagNote);
                    content.put("property_name", local_tag.propertyName);
                    content.put("shift_status", local_tag.shiftStatus);
                    content.put("tag_url", local_tag.tagUrl);

                    long inserted = db.database.insert("pol_tags", null, content);
                    // insert returns -1 instead of throwing on many failures, so a failed row is
                    // just not counted and the loop continues. For example, 3 tags with the second
                    // returning -1 give count 2, so 2 != 3 and nothing is committed.
                    if (inserted > 0) count++;

                } catch (Exception e) {
                    if (AppConfig.offlineMode)
                        e.getLocalizedMessage();
                    // a failed insert stops the loop; the transaction is then not committed
                    break;
                }
            }
            status = (int)count == rawTagsList.size();
            // commit only when every tag was inserted
            status = status && rawTagsList.size() > 0;
            // endTransaction below commits only when this has been called; otherwise every insert
            // in the batch is rolled back.
            if (status) db.database.setTransactionSuccessful();

        } catch (Exception e) {
            status = false;
            if (AppConfig.offlineMode)
                e.getMessage();
        } finally {
            // Runs on every path, including after an exception, so the transaction opened above is
            // always closed.
            db.database.endTransaction();
        }
        return status;

    }
    // Reached only for an empty list, where status is still its initial true.
    return status;

}

    /**
     * No-argument constructor; all fields start as null.
     */
    public TagRecord(){
    }

    public TagRecord(int localId, String tagId, String secureTagId, String tagNote, String propertyName, String shiftStatus, String tagUrl) {
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.tagNote = tagNote;
        this.propertyName = propertyName;
        this.shiftStatus = shiftStatus;
        this.tagUrl = tagUrl;
    }
}

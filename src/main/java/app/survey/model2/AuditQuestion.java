/*
 * Models one audit question set tied to a tag, and writes batches of them, or of TagItem tags, to
 * SQLite tables through TagDatabase. Each save method opens its own TagDatabase from the given
 * Context, maps each item's fields to column names in ContentValues and inserts them.
 * saveAuditQuestions and saveAuditTags wrap the batch in a transaction that commits only when
 * every insert returned a positive row id, while insertAuditTags writes row by row. Results come
 * back through the boolean return, and for some methods also through ResultCallback.onResult. In
 * the return value, false marks a committed batch, or in insertAuditTags any non-empty list.
 */
package app.survey.model2;

import android.content.ContentValues;
import android.content.Context;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;
import app.survey.model.TagItem;

import database.TagDatabase;

import java.util.ArrayList;

public class AuditQuestion extends SortableItem {
    /**
     * tagId and secureTagId go to separate columns. totalScorePercentage is kept and stored as
     * text, not as a number.
     */
    public String tagId, secureTagId, questionSet, tagNote,
            questionSetTitle, totalScorePercentage;
    public int status, questionSetId, officeId;
    /**
     * Written unchanged to created_at and updated_at. The read-back after saving orders rows by
     * created_at, newest first.
     */
    public long createdAt, updatedAt;

    public AuditQuestion(int localId, String tagId, String secureTagId, String questionSet, int status, long createdAt, long updatedAt, String tagNote, String questionSetTitle, int questionSetId, String totalScorePercentage, int officeId) {
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.questionSet = questionSet;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.tagNote = tagNote;
        this.questionSetTitle = questionSetTitle;
        this.questionSetId = questionSetId;
        this.totalScorePercentage = totalScorePercentage;
        this.officeId = officeId;
    }

    public AuditQuestion(String tagId, String secureTagId, String questionSet, int status, long createdAt, long updatedAt, String tagNote, String questionSetTitle, int questionSetId, String totalScorePercentage, int officeId) {
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.questionSet = questionSet;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.tagNote = tagNote;
        this.questionSetTitle = questionSetTitle;
        this.questionSetId = questionSetId;
        this.totalScorePercentage = totalScorePercentage;
        this.officeId = officeId;
    }

    /**
     * Gives an empty receiver for the save methods, which read only their list argument and never
     * this object's own fields.
     */
    public AuditQuestion() {}

    /**
     * This function is used for saving the audit Questions in sqlite DB
     *
     * @param auditQuestions : It is auditQuestion array list
     */
    public boolean saveAuditQuestions(ArrayList<AuditQuestion> auditQuestions, Context mContext, ResultCallback updateStatus) {
        auditQuestions.size();

        // A fresh helper is made per call. In the non-empty branch it is closed in the finally
        // after the read-back query, not right after the transaction.
        TagDatabase dbHelper = new TagDatabase(mContext);
        // An empty list writes nothing, reports (false, "incomplete") and returns true. A
        // non-empty list reports (true, "complete") and returns false when the batch committed,
        // else it reports (false, "incomplete") and returns true.
        if (auditQuestions.size() > 0) {
            if (AppConfig.offlineMode)
                auditQuestions.size();
            // Stays false unless setTransactionSuccessful runs. It then drives both the flag
            // passed to the callback and the inverted return value.
            boolean committed = false;
            // Every insert in the loop joins this transaction, so endTransaction in the finally
            // either keeps all rows or rolls them all back.
            dbHelper.database.beginTransaction();
            try {
                long countAuditQuestionStatus = 0;
                for (int i = 0; i < auditQuestions.size(); i++) {
                    try {
                        AuditQuestion auditQuestion = auditQuestions.get(i);

                        ContentValues values = new ContentValues();

                        values.put("tag_id", auditQuestion.tagId);
                        values.put("secure_tag_id", auditQuestion.secureTagId);
                        values.put("question_set", auditQuestion.questionSet);
                        values.put("status", auditQuestion.status);
                        values.put("created_at", auditQuestion.createdAt);
                        values.put("updated_at", auditQuestion.updatedAt);
                        values.put("tag_note", auditQuestion.tagNote);
                        values.put("question_set_title", auditQuestion.questionSetTitle);
                        values.put("question_set_id", auditQuestion.questionSetId);
                        values.put("total_score_percentage", auditQuestion.totalScorePercentage);
                        values.put("office_id", auditQuestion.officeId);

                        // Only a positive returned row id counts as a successful insert. Any other
                        // value leaves the counter unchanged.
                        long auditQuestionStatus = dbHelper.database.insert("audit_questions", null, values);

                        if (auditQuestionStatus > 0) {
                            countAuditQuestionStatus = countAuditQuestionStatus + 1;
                        }

                    } catch (Exception e) {
                        e.getLocalizedMessage();
                        // An exception on one item stops the loop early. The count then falls
                        // short of the list size, which blocks the commit.
                        break;
                    }
                }
                // Example: with three items where the second insert returns a non-positive id, the
                // count ends at 2. The test fails, and endTransaction also rolls back the first
                // row. The single & evaluates both sides, and the size test is always true inside
                // this branch.
                if ((countAuditQuestionStatus == auditQuestions.size()) & (auditQuestions.size() > 0)) {
                    dbHelper.database.setTransactionSuccessful();
                    committed = true;
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                // Runs even when the loop throws, so the transaction is always ended. Without
                // setTransactionSuccessful, this ends it as a rollback.
                dbHelper.database.endTransaction();
            }
            if (AppConfig.offlineMode)
                auditQuestions.size();
            ArrayList<AuditQuestion> auditQuestionsList = new ArrayList<>();
            // Reads the whole audit_questions table back, newest first, after the transaction has
            // ended. A failure here is caught and leaves the list empty, but it does not change
            // the committed flag or the reported result.
            String query = "SELECT * FROM " + "audit_questions" + " ORDER BY created_at DESC";
            try {
                auditQuestionsList.addAll(dbHelper.queryAuditQuestions(query, null, true));
            } catch (Exception e) {
                e.getMessage();
            } finally {
                // Closed only here, after the read-back, because that query runs on the same
                // helper.
                dbHelper.closeDatabase();
            }
            if (!auditQuestionsList.isEmpty())
                String.valueOf(auditQuestionsList.get(0));
            updateStatus.onResult(committed, committed ? "complete" : "incomplete");
            return !committed;
        } else {
            updateStatus.onResult(false, "incomplete");
            return true;
        }
    }

    /**
     * This function is used for saving the audit tags in sqlite DB
     *
     * @param auditTags : It is audittag array list
     */
    public boolean saveAuditTags(ArrayList<TagItem> auditTags, Context mContext, ResultCallback updateStatus) {
        // Same all-or-nothing batch as saveAuditQuestions, but into audit_tags. updateStatus is
        // never called here. An empty list or a rolled-back batch returns true, and a committed
        // one returns false.
        TagDatabase dbHelper = new TagDatabase(mContext);
        if (auditTags.size() > 0) {
            auditTags.size();
            boolean committed = false;
            dbHelper.database.beginTransaction();
            try {
                long countAuditTagStatus = 0;
                for (int i = 0; i < auditTags.size(); i++) {
                    try {
                        TagItem auditTag = auditTags.get(i);

                        ContentValues values = new ContentValues();

                        // Maps TagItem fields to columns: stagId goes to secure_tag_id, and
                        // sortOrder goes to question_set_id.
                        values.put("tag_id", auditTag.tagId);
                        values.put("secure_tag_id", auditTag.stagId);
                        values.put("tag_note", auditTag.tagNote);
                        values.put("question_set_id", auditTag.sortOrder);
                        values.put("office_id", auditTag.officeId);

                        long auditTagStatus = dbHelper.database.insert("audit_tags", null, values);

                        if (auditTagStatus > 0) {
                            countAuditTagStatus = countAuditTagStatus + 1;
                        }

                    } catch (Exception e) {
                        e.getLocalizedMessage();
                        break;
                    }
                }
                if ((countAuditTagStatus == auditTags.size()) & (auditTags.size() > 0)) {
                    dbHelper.database.setTransactionSuccessful();
                    committed = true;
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                dbHelper.database.endTransaction();
                // Unlike saveAuditQuestions, the helper is closed in this same finally, because no
                // read-back follows.
                dbHelper.closeDatabase();
            }
            auditTags.size();
            return !committed;
        } else {
            // Closed here too, so both branches of saveAuditTags release the helper.
            dbHelper.closeDatabase();
            return true;
        }
    }

    /**
     * Inserts each tag on its own, without a transaction. A failing insert is skipped and the rest
     * still go in, so partial writes stay. A non-empty list reports (true, "complete") and
     * returns false; an empty one reports (false, "incomplete") and returns true.
     */
    public boolean insertAuditTags(final ArrayList<TagItem> auditTags, Context mContext, ResultCallback updateStatus) {
        TagDatabase dbHelper = new TagDatabase(mContext);
        if (auditTags.size() > 0) {

            for (int i = 0; i < auditTags.size(); i++) {
                TagItem auditTag = auditTags.get(i);

                // Null entries are skipped with no insert, yet the call still reports complete
                // afterwards.
                if (auditTag != null) {
                    ContentValues values = new ContentValues();

                    values.put("tag_id", auditTag.tagId);
                    values.put("secure_tag_id", auditTag.stagId);
                    values.put("tag_note", auditTag.tagNote);
                    values.put("question_set_id", auditTag.sortOrder);
                    values.put("office_id", auditTag.officeId);

                    try {
                        dbHelper.database.insert("audit_tags", null, values);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
            dbHelper.closeDatabase();
            // Reports complete without looking at any insert's result, since the returned row ids
            // are never read.
            updateStatus.onResult(true, "complete");
            return false;
        } else
            updateStatus.onResult(false, "incomplete");
        // Reached only from the empty-list branch. The else covers just the callback line, and the
        // other branch returns above.
        dbHelper.closeDatabase();
        return true;
    }


}

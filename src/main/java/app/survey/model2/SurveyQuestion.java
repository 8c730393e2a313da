package app.survey.model2;

import android.content.ContentValues;
import android.content.Context;

import app.audit.ui.ResultCallback;


import database.TagDatabase;

import io.mytag.mytagio.surveyModels.AssociatedTags;

import java.util.ArrayList;

/**
 * Only questionSetTitle has a default, a single space; tagId, secureTagId, questionSet and tagNote
 * stay null until a constructor or caller sets them.
 */
public class SurveyQuestion extends SortableItem {

    public String tagId, secureTagId, questionSet, tagNote, questionSetTitle = " ";
    public int status, questionSetId, officeId;
    public long createdAt, updatedAt;

    public SurveyQuestion() {
    }


    // Constructor with a row id (the id is not stored)
    public SurveyQuestion(int id, String tagId, String secureTagId, String questionSet, int status,
                          long createdAt, long updatedAt, String tagNote, String questionSetTitle,
                          int questionSetId, int officeId) {
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.questionSet = questionSet;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.tagNote = tagNote;
        this.questionSetTitle = questionSetTitle;
        this.questionSetId = questionSetId;
        this.officeId = officeId;
    }

    // Constructor without a row id
    public SurveyQuestion(String tagId, String secureTagId, String questionSet, int status,
                          long createdAt, long updatedAt, String tagNote, String questionSetTitle,
                          int questionSetId, int officeId) {
        this.tagId = tagId;
        this.secureTagId = secureTagId;
        this.questionSet = questionSet;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.tagNote = tagNote;
        this.questionSetTitle = questionSetTitle;
        this.questionSetId = questionSetId;
        this.officeId = officeId;
    }

    /**
     * Inserts all rows in one transaction, so either every row commits or none does. An empty list
     * calls back (false, "incomplete") and returns true. Any other list calls back (true,
     * "complete") when every row committed, else (false, "incomplete"), and returns false. A null list throws
     * before the transaction starts.
     */
    public boolean saveSurveyQuestions(ArrayList<SurveyQuestion> questionList, Context context, ResultCallback callback) {
        TagDatabase db = new TagDatabase(context);
        if (questionList.size() > 0) {
            long c = 0;
            db.database.beginTransaction();
            try {
                for (int i = 0; i < questionList.size(); i += 1) {
                    try {
                        SurveyQuestion s = questionList.get(i);
                        // Create ContentValues to insert data
                        ContentValues contentValues = new ContentValues();
                        // A null element throws here at the first field read. The inner catch
                        // turns that into a break, so one null entry rolls back the whole list.
                        contentValues.put("tag_id", s.tagId);
                        contentValues.put("secure_tag_id", s.secureTagId);
                        contentValues.put("question_set", s.questionSet);
                        contentValues.put("status", s.status);
                        contentValues.put("created_at", s.createdAt);
                        contentValues.put("updated_at", s.updatedAt);
                        contentValues.put("tag_note", s.tagNote);
                        contentValues.put("question_set_title", s.questionSetTitle);
                        contentValues.put("question_set_id", s.questionSetId);
                        contentValues.put("office_id", s.officeId);


                        // Insert the data into the database
                        long id = db.database.insert("survey_questions", null, contentValues);

                        // insert reports a failed row as -1 instead of throwing, so the loop goes
                        // on, but c then stays below the list size and nothing commits.
                        if (id > 0) {
                            c++;
                        }
                    } catch (Exception ex) {
                        // a failing row stops the loop; the transaction is then not committed
                        break;
                    }
                }

                // commit only when every row was inserted
                if ((c == questionList.size()) & (questionList.size() > 0)) {
                    db.database.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                // uncommitted rows are rolled back by endTransaction
            } finally {
                // This runs on every path and pairs with the beginTransaction above. Without
                // setTransactionSuccessful it rolls everything back.
                db.database.endTransaction();
            }
            callback.onResult(c == questionList.size(), c == questionList.size() ? "complete" : "incomplete");
            return false;
        } else {
            callback.onResult(false, "incomplete");
            return true;
        }
    }

    //saving associated tags

    public boolean saveAssociatedTags(ArrayList<AssociatedTags> questionList, Context context, ResultCallback callback) {
        TagDatabase db = new TagDatabase(context);
        if (questionList.size() > 0) {
            long c = 0;
            db.database.beginTransaction();
            try {
                for (int i = 0; i < questionList.size(); i += 1) {
                    try {
                        AssociatedTags s = questionList.get(i);
                        // Create ContentValues to insert data
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("tag_id", s.getTagID());
                        contentValues.put("secure_tag_id", s.getsTagID());
                        contentValues.put("tag_note", s.getTagNote());
                        contentValues.put("question_set_id", s.getQsId());
                        contentValues.put("office_id", s.getOfficeId());

                        // Insert the data into the database
                        long id = db.database.insert("associated_tags", null, contentValues);

                        if (id > 0) {
                            c++;
                        }
                    } catch (Exception ex) {
                        // a failing row stops the loop; the transaction is then not committed
                        break;
                    }
                }

                // commit only when every row was inserted
                if ((c == questionList.size()) & (questionList.size() > 0)) {
                    db.database.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                // uncommitted rows are rolled back by endTransaction
            } finally {
                db.database.endTransaction();
            }
            callback.onResult(c == questionList.size(), c == questionList.size() ? "complete" : "incomplete");
            return false;
        } else {
            callback.onResult(false, "incomplete");
            return true;
        }
    }

    /**
     * Inserts each non-null tag on its own with no transaction, so rows already inserted stay even
     * when later ones fail. Null entries and failing rows are skipped. After the inserts the
     * callback gets (true, "complete"). An empty
     * list calls back (false, "incomplete") and returns true.
     */
    public boolean saveAssociatedTagsOneByOne(ArrayList<AssociatedTags> questionList, Context context, ResultCallback callback) {
        TagDatabase db = new TagDatabase(context);
        if (questionList.size() > 0) {
            for (int i = 0; i < questionList.size(); i += 1) {
                AssociatedTags s = questionList.get(i);
                if (s != null) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("tag_id", s.getTagID());
                    contentValues.put("secure_tag_id", s.getsTagID());
                    contentValues.put("tag_note", s.getTagNote());
                    contentValues.put("question_set_id", s.getQsId());
                    contentValues.put("office_id", s.getOfficeId());

                    try {
                        // Insert the data into the database
                        db.database.insert("associated_tags", null, contentValues);
                    } catch (Exception ex) {
                        // a failing row is skipped
                    } catch (Throwable t) {
                        // a failing row is skipped
                    }

                }
            }


            ((ResultCallback) callback).onResult(true, "complete");
            return false;
        } else {
            ((ResultCallback) callback).onResult(false, "incomplete");
            return true;
        }
    }


}

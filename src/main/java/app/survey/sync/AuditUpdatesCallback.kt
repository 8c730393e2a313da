/*
 * Applies an audit updates reply to the local database: each entry under
 * updates.removed_associated_tags deletes audit_tags rows by tag_id, each entry under
 * updates.question_sets deletes audit_questions rows by question_set_id, and then callback gets
 * true with "complete". A failed request is passed on with its original data. Any exception while
 * parsing or deleting lands in the empty catch, so callback hears nothing and rows deleted before
 * it stay deleted.
 */
package app.survey.sync

import android.content.Context
import app.audit.ui.ResultCallback
import database.TagDatabase
import app.media.AppHelper as Utils
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class AuditUpdatesCallback(
    val fetcher: SurveyFetcher,
    val requestDataRef: Ref.ObjectRef<JSONObject>,
    val context: Context,
    val callback: ResultCallback
) : ResultCallback {

    override fun onResult(success: Boolean, data: Any) {
        // A failed request is reported to callback.
        if (!success) {
            callback.onResult(false, data)
            return
        }
        try {
            val doc = data as JSONObject

            val updatesJsonObject = Utils.getJsonObjectSafe(doc, "updates")
            val tagsToRemoveArray = Utils.getJsonArraySafe(updatesJsonObject, "removed_associated_tags")
            val jsonQuestionSetArray = Utils.getJsonArraySafe(updatesJsonObject, "question_sets")

            // Delete removed associated tags from the database
            if (tagsToRemoveArray.length() > 0) {
                for (i in 0 until tagsToRemoveArray.length()) {
                    val tagObj = tagsToRemoveArray.getJSONObject(i)
                    val tagId = Utils.getStringOrEmpty(tagObj, "tag_id")
                    Utils.getStringOrEmpty(tagObj, "stag_id")
                    Utils.getStringOrEmpty(tagObj, "tag_id")
                    Utils.getStringOrEmpty(tagObj, "tag_note")
                    Utils.getStringOrEmpty(tagObj, "question_set_id")
                    // Delete from audit_tags table using tagId
                    val tagDb = TagDatabase(context)
                    val db = tagDb.dbHelper.getWritableDatabase()
                    // The delete binds tagId as an argument, so it removes only rows whose tag_id
                    // equals it; an id with no matching rows deletes nothing and the loop goes on.
                    db.delete("audit_tags", " tag_id=?", arrayOf(tagId.toString()))
                }
            }

            // Delete removed questions from the database
            if (jsonQuestionSetArray.length() > 0) {
                for (questionSetIndex in 0 until jsonQuestionSetArray.length()) {
                    val questionObj = jsonQuestionSetArray.getJSONObject(questionSetIndex)
                    val questionId = Utils.getStringOrEmpty(questionObj, "question_set_id")
                    // Delete from audit_questions table using questionId
                    val tagDb = TagDatabase(context)
                    val db = tagDb.dbHelper.getWritableDatabase()
                    // This removes every audit_questions row of that set, not a single question,
                    // since the match is on question_set_id.
                    db.delete("audit_questions", " question_set_id=?", arrayOf(questionId.toString()))
                }
            }

            // Reached only if both loops finish without a throw.
            callback.onResult(true, "complete")
        } catch (e: Exception) {
            // A malformed response is ignored
        }
    }
}

/*
 * Applies removals sent by the server. It reads the "updates" object and deletes matching rows
 * from the associated_tags and survey_questions tables. Tag entries are removed by tag_id alone,
 * while question sets are removed by question_set_id together with this handler's officeId. After
 * both loops the caller receives (true, "complete"). Any exception reports (false, message), and
 * an upstream failure forwards its data unchanged.
 */
package app.survey.sync

import android.content.Context
import app.audit.ui.ResultCallback
import app.config.AppConfig
import app.media.AppHelper
import database.TagDatabase
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class SurveyUpdatesApplier(
    val owner: SurveyFetcher,
    val request: Ref.ObjectRef<JSONObject>,
    val context: Context,
    val officeId: Int,
    val callback: ResultCallback
) :ResultCallback{
    override fun onResult(success: Boolean, data: Any?) {
        if (success) {
            try {
                val resObj = data as JSONObject
                var surveyMissedQuestion = ArrayList<SurveyTemplateModel>()
                var auditMissedSurvey = ArrayList<SurveyTemplateModel>()
                // Both removal lists are read from this nested object, under
                // "removed_associated_tags" and "question_sets".
                val updatesJsonobject = AppHelper.getJsonObjectSafe(data as JSONObject, "updates")
                val removedAssociatedTags =
                    AppHelper.getJsonArraySafe(updatesJsonobject, "removed_associated_tags")
                val removedSurveyQuestionsJsonArray =
                    AppHelper.getJsonArraySafe(updatesJsonobject, "question_sets")
                // An empty list skips that table entirely. The two lists are processed
                // independently of each other.
                if (removedAssociatedTags.length() > 0) {
                    for (tagFetchIndex in 0 until removedAssociatedTags.length()) {
                        var eachTagJsonObject = removedAssociatedTags.getJSONObject(tagFetchIndex)
                        val tagId= AppHelper.getStringOrEmpty(eachTagJsonObject,"tag_id")
                        AppHelper.getStringOrEmpty(eachTagJsonObject,"stag_id")
                            .also { if (AppConfig.debugEnabled) it }
                        AppHelper.getStringOrEmpty(eachTagJsonObject,"tag_id")
                        AppHelper.getStringOrEmpty(eachTagJsonObject,"tag_note")
                        AppHelper.getStringOrEmpty(eachTagJsonObject,"question_set_id")
                        // The where clause filters only on tag_id, so every associated_tags row
                        // with that id is removed, whatever its office. A new TagDatabase is
                        // created for each entry.
                        TagDatabase(context).dbHelper.writableDatabase.delete("associated_tags"," tag_id=?",arrayOf(tagId.toString()))
                    }
                }
                if (removedSurveyQuestionsJsonArray.length() > 0) {
                    for (questionSetFetchIndex in 0 until removedSurveyQuestionsJsonArray.length()) {
                        var eachQuestionJsonObject = removedSurveyQuestionsJsonArray.getJSONObject(questionSetFetchIndex)
                        val questionSetId= AppHelper.getStringOrEmpty(eachQuestionJsonObject,"question_set_id")
                        // Here the deletion is scoped to this officeId as well. A question set
                        // that is shared by id with another office keeps that office's rows.
                        TagDatabase(context).dbHelper.writableDatabase.delete("survey_questions"," question_set_id=? AND office_id=?",
                            arrayOf(questionSetId.toString(),officeId.toString()))
                    }
                }
                // This is reached only after both loops finish. If an entry fails partway through,
                // deletions already made stay in place and the catch reports (false, message).
                callback!!.onResult(true,"complete")
            } catch (e: java.lang.Exception) {
                val errorMessage = e.message
                callback.onResult(false, errorMessage)
            }
        } else {
            request.element.toString()
            // The failure payload is forwarded unchanged.
            callback.onResult(false, data)
        }
    }

}

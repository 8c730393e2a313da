/*
 * Handles a response carrying audit tag updates. On success it reads the "associated_tag_updates"
 * array into TagItem records, each stamped with this handler's officeId, and passes the batch to
 * AuditQuestion.insertAuditTags. The wrapped callback hears (true, "complete") only after that
 * insert answers, or at once when the array is empty. On failure the incoming data is forwarded
 * unchanged with success false.
 */
package app.survey.sync

import android.content.Context
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.survey.model.TagItem
import app.survey.model2.AuditQuestion
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class AuditTagUpdateHandler(val owner: SurveyFetcher, val request: Ref.ObjectRef<JSONObject>, val officeId: Int, val context: Context, val callback: ResultCallback) : ResultCallback {
    override fun onResult(success: Boolean, data: Any?) {
        if (success) {
            try {
                val resObj = data as JSONObject
                val tags = ArrayList<TagItem>()
                val auditQuestion = AuditQuestion()
                var associatedTagUpdates = AppHelper.getJsonArraySafe(data, "associated_tag_updates")
                // An empty array takes the else branch, which reports completion without touching
                // storage.
                if (associatedTagUpdates.length() > 0) {
                    for (tagFetchIndex in 0 until associatedTagUpdates.length()) {
                        var eachTagJsonObject = associatedTagUpdates.getJSONObject(tagFetchIndex)
                        // question_set_id is read through getIntOrZero and the other three fields
                        // through getStringOrEmpty. officeId comes from the constructor, not from
                        // the JSON.
                        var tagModel = TagItem(
                            AppHelper.getStringOrEmpty(eachTagJsonObject, "tag_id"),
                            AppHelper.getStringOrEmpty(eachTagJsonObject, "stag_id"),
                            AppHelper.getStringOrEmpty(eachTagJsonObject, "tag_note"),
                            AppHelper.getIntOrZero(eachTagJsonObject, "question_set_id"),
                            officeId
                        )
                        tags.add(tagModel)
                    }
                    // The inner callback ignores the insert's own success flag. Whatever the
                    // insert reports, the app-open status is saved as true and the caller receives
                    // (true, "complete").
                    auditQuestion.insertAuditTags(tags, context, object : ResultCallback {
                        override fun onResult(success: Boolean, data: Any?) {
                            PrefsStore.saveAppOpenStatus(context, true)
                            callback.onResult(true, "complete")
                        }

                    })
                } else {
                    callback.onResult(true, "complete")
                    return
                }
            } catch (e: java.lang.Exception) {
                val errorMessage = e.message
            }
        } else {
            request.element.toString()
            // The failure payload is passed through as received.
            callback.onResult(false, data)
        }
    }
}

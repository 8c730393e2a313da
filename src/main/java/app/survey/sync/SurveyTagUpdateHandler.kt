/*
 * Handles a response carrying survey tag updates. On success it builds AssociatedTags records from
 * "associated_tag_updates", each tagged with this handler's officeId, and stores them through
 * saveAssociatedTagsOneByOne. When that save answers, it marks the app-open status and reports
 * (true, "complete"). An empty array reports completion immediately, without any save. Parse
 * exceptions are reported as (false, message), and an upstream failure forwards its data
 * unchanged.
 */
package app.survey.sync

import android.content.Context
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.survey.model2.SurveyQuestion
import io.mytag.mytagio.surveyModels.AssociatedTags
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class SurveyTagUpdateHandler(

    val owner: SurveyFetcher,
    val request: Ref.ObjectRef<JSONObject>,
    val officeId: Int,
    val context: Context,
    val callback: ResultCallback,

    ) : ResultCallback {
    override fun onResult(success: Boolean, data: Any?) {
        if (success) {
            try {
                val resObj = data as JSONObject
                val tags = ArrayList<AssociatedTags>()
                val surveyQuestion = SurveyQuestion()
                var associatedTagUpdates = AppHelper.getJsonArraySafe(data, "associated_tag_updates")
                // Zero updates skip storage entirely and go to the else branch.
                if (associatedTagUpdates.length() > 0) {
                    for (tagFetchIndex in 0 until associatedTagUpdates.length()) {
                        var eachTagJsonObject = associatedTagUpdates.getJSONObject(tagFetchIndex)
                        // question_set_id goes through getIntOrZero and the three string fields
                        // through getStringOrEmpty. officeId comes from the constructor.
                        var tagModel = AssociatedTags(
                            AppHelper.getStringOrEmpty(eachTagJsonObject, "tag_id"),
                            AppHelper.getStringOrEmpty(eachTagJsonObject, "stag_id"),
                            AppHelper.getStringOrEmpty(eachTagJsonObject, "tag_note"),
                            AppHelper.getIntOrZero(eachTagJsonObject, "question_set_id"),
                            officeId
                        )
                        tags.add(tagModel)
                    }
                    // The save's own success flag is ignored. Whatever it reports, the app-open
                    // status becomes true and the caller hears success.
                    surveyQuestion.saveAssociatedTagsOneByOne(tags, context, object : ResultCallback {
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
                // Only exceptions thrown while building the list land here. The save's outcome
                // arrives through the inner callback instead.
                callback.onResult(false, errorMessage)
            }
        } else {
            request.element.toString()
            // The failure payload is forwarded unchanged.
            callback.onResult(false, data)
        }
    }
}

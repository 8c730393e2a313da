/*
 * Turns a response listing missed audits into stored AuditQuestion rows. For each entry in the
 * "audit" array, it downloads any question images not yet on the device into "/auditImage". It
 * then wraps the entry as a single-survey JSON string and collects the resulting row. The whole
 * batch goes to saveAuditQuestions, whose result lands in MissedAuditNoOpCallback. The caller
 * hears "complete" without waiting for that save's own result.
 */
package app.survey.sync

import android.content.Context
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.survey.model2.AuditQuestion
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class MissedAuditFetcher(val owner:SurveyFetcher, val callback: ResultCallback, val context: Context, val officeId:Int, val request: Ref.ObjectRef<JSONObject>) : ResultCallback{

    override fun onResult(success: Boolean, data: Any?) {
        if (success) {
            try {
                var resObj = data as JSONObject
                var surveyQuestionsOfFetch = ArrayList<AuditQuestion>()
                var auditSurveyQuestion = ArrayList<AuditQuestion>()
                var surveyQuestion = AuditQuestion()

                val total_count =
                    (data as JSONObject).optInt("totalCount")
                var auditJsonArray = AppHelper.getJsonArraySafe(data, "audit")
                // An empty array ends here with success, so no save is issued.
                if (auditJsonArray.length() == 0) {
                    callback.onResult(true, "complete")
                    return
                }
                // The range 0..length-1 visits every index once. It is never empty here, because
                // the zero case has already returned.
                for (i in 0..auditJsonArray.length() - 1) {
                    var e = auditJsonArray.getJSONObject(i)
                    val questionSetId = AppHelper.getIntOrZero(e, "question_set_id")
                    val totalScorePercentage = AppHelper.getStringOrEmpty(e, "total_score_percentage")
                    var eachRegionFields =
                        AppHelper.getJsonArraySafe(e, "fields")
                    for (eachRegionIndex in 0 until eachRegionFields.length()) {
                        val eachRegionObject =
                            eachRegionFields.getJSONObject(eachRegionIndex)
                        // Only fields whose "is_image_available" is exactly the string "true" are
                        // checked for an image.
                        if (AppHelper.getStringOrEmpty(
                                eachRegionObject,
                                "is_image_available"
                            ) == "true"
                        ) {
                            val imageUrl =
                                AppHelper.getStringOrEmpty(eachRegionObject, "image")
                            val questionId =
                                AppHelper.getStringOrEmpty(eachRegionObject, "question_id")
                            // The existence check is keyed by question_id, so an image already
                            // present is not fetched again.
                            if (!AppHelper().surveyImageExists(questionId)) {
                                AppHelper().downloadSurveyImage(
                                    imageUrl,
                                    context,
                                    questionId, "/auditImage"
                                )
                            }
                        }
                    }

                    // the audit entry is stored wrapped like a single-survey response
                    val auditQuestion = AuditQuestion(
                        "",
                        "",
                        "{\"survey\": [$e],\"status\": 1 }",
                        1,
                        AppHelper.currentEpochSeconds(),
                        AppHelper.currentEpochSeconds(),
                        "",
                        AppHelper.getStringOrEmpty(e, "question_set_title"),
                        questionSetId,
                        totalScorePercentage,
                        officeId
                    )

                    // Each row stores the entry wrapped with status 1. For example, an entry {...}
                    // becomes {"survey": [{...}],"status": 1 }. The row also gets two timestamps
                    // taken from currentEpochSeconds, the title, the question set id,
                    // total_score_percentage and officeId.
                    surveyQuestionsOfFetch.add(auditQuestion)
                }
                // The save receives the whole list at once, after all entries have been built.
                surveyQuestion.saveAuditQuestions(
                    surveyQuestionsOfFetch,
                    context,
                    MissedAuditNoOpCallback
                )

                // This runs straight after the save call returns. Any save outcome is only seen by
                // the no-op callback.
                callback.onResult(true, "complete")
            } catch (e: java.lang.Exception) {
                val errorMessage = e.message
            }
        } else {
            request.element.toString()
            // The failure payload is forwarded unchanged.
            callback.onResult(false, data)
        }
    }

}

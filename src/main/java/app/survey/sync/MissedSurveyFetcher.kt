/*
 * Turns a response listing missed surveys into stored SurveyQuestion rows. For each entry in the
 * "survey" array, it downloads missing question images into "/surveyImage" and wraps the entry as
 * a single-survey JSON string. The rows are then saved together through saveSurveyQuestions.
 * Unlike the audit path, the caller is told the result only when the save reports back. Exceptions
 * while parsing are reported as a failure carrying the exception message.
 */
package app.survey.sync

import android.content.Context
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.survey.model2.SurveyQuestion
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class MissedSurveyFetcher(val owner:SurveyFetcher, val callback: ResultCallback, val context: Context, val officeId:Int, val request: Ref.ObjectRef<JSONObject>) : ResultCallback{

    override fun onResult(success: Boolean, data: Any?) {
        if (success) {
            try {
                var resObj = data as JSONObject
                var surveyQuestionsOfFetch = ArrayList<SurveyQuestion>()
                var surveyQuestion = SurveyQuestion()

                var auditJsonArray =
                    AppHelper.getJsonArraySafe(data, "survey")
                // With no entries the caller gets (true, "complete") and no save is issued.
                if (auditJsonArray.length() == 0) {
                    callback.onResult(true, "complete")
                    return
                }
                for (i in 0..auditJsonArray.length() - 1) {
                    var e = auditJsonArray.getJSONObject(i)

                    val questionSetId = AppHelper.getIntOrZero(e, "question_set_id")
                    val surveyQuestions = AppHelper.getJsonArraySafe(
                        e,
                        "fields"
                    )

                    // The inner i shadows the outer loop index. It only selects a question within
                    // this entry's "fields".
                    for (i in 0 until surveyQuestions.length()) {
                        var question = surveyQuestions.getJSONObject(i)



                        // An image is considered only when "is_image_available" is exactly "true",
                        // and is fetched only if none exists yet for that question_id.
                        if (AppHelper.getStringOrEmpty(question, "is_image_available") == "true") {
                            val imageUrl = AppHelper.getStringOrEmpty(question, "image")
                            val questionId = AppHelper.getStringOrEmpty(question, "question_id")
                            if (!AppHelper().surveyImageExists(questionId)) {
                                AppHelper().downloadSurveyImage(
                                    imageUrl,
                                    context,
                                    questionId, "/surveyImage"
                                )
                            }
                        }
                    }


                    // the survey entry is stored wrapped like a single-survey response
                    var surveyQuestion = SurveyQuestion(
                        "",
                        "",
                        "{\"survey\": [$e],\"status\": 1 }",
                        1,
                        AppHelper.currentEpochSeconds(),
                        AppHelper.currentEpochSeconds(),
                        "",
                        AppHelper.getStringOrEmpty(e,"question_set_title"),
                        questionSetId, officeId
                    )

                    // Each row carries the wrapped entry with status 1, current epoch seconds for
                    // both timestamps, the title, the question set id and officeId.
                    surveyQuestionsOfFetch.add(surveyQuestion)
                }
                // Here surveyQuestion is the empty instance created before the loop. The row
                // variable inside the loop is scoped to each iteration.
                surveyQuestion.saveSurveyQuestions(
                    surveyQuestionsOfFetch,
                    context,
                    object : ResultCallback {
                        override fun onResult(success: Boolean, data: Any?) {
                            // On success the payload becomes "complete". On failure the save's own
                            // data is passed through.
                            callback.onResult(success, if (success) "complete" else data)
                        }
                    }
                )
                // Completion is reported once the save reports its own result.
            } catch (e: java.lang.Exception) {
                val errorMessage = e.message
                // The message may be null if the exception carried none.
                callback.onResult(false, errorMessage)
            }
        } else {
            request.element.toString()
            // The failure payload is forwarded unchanged.
            callback.onResult(false, data)
        }
    }
}

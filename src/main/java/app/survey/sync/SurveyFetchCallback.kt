/*
 * Three shared callbacks, indexed 0 to 2, for survey question and tag saves; onResult ignores
 * those indexes and throws NullPointerException for any other.
 */
package app.survey.sync

import app.audit.ui.ResultCallback

class SurveyFetchCallback(val index: Int) : ResultCallback {
    override fun onResult(success: Boolean, result: Any) {
        when (index) {
            0, 1, 2 -> {}
            else -> throw NullPointerException()
        }
    }

    companion object {
        val SURVEY_LIST_CALLBACK = SurveyFetchCallback(0)
        val SURVEY_TAGS_CALLBACK = SurveyFetchCallback(1)
        val SURVEY_RETRY_CALLBACK = SurveyFetchCallback(2)
    }
}

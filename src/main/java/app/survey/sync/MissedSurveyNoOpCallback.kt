package app.survey.sync

import app.audit.ui.ResultCallback

// Ignores the result of saving the missed survey question sets
object MissedSurveyNoOpCallback : ResultCallback {
    /**
     * Left empty; MissedSurveyFetcher reports completion itself after the save.
     */
    override fun onResult(success: Boolean, data: Any?) {}
}

package app.survey.sync

import app.audit.ui.ResultCallback

// Ignores the result of saving the missed audit question sets
object MissedAuditNoOpCallback : ResultCallback {
    /**
     * Left empty; MissedAuditFetcher reports completion itself after the save.
     */
    override fun onResult(success: Boolean, data: Any?) {}
}

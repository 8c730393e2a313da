/*
 * Shared callbacks for audit question saves, tag saves and later pages; onResult ignores the
 * result for indexes 0 to 2 and throws NullPointerException for any other.
 */
package app.survey.sync

import app.audit.ui.ResultCallback

class AuditFetchCallback(val index: Int) : ResultCallback {
    override fun onResult(success: Boolean, result: Any) {
        when (index) {
            0, 1, 2 -> {}
            else -> throw NullPointerException()
        }
    }

    companion object {
        val AUDIT_LIST_CALLBACK = AuditFetchCallback(0)
        val AUDIT_TAGS_CALLBACK = AuditFetchCallback(1)
        val AUDIT_RETRY_CALLBACK = AuditFetchCallback(2)
    }
}

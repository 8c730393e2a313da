/*
 * Ignores every result; its shared instance receives office save outcomes that need no handling.
 */
package app.survey.sync

import app.audit.ui.ResultCallback

class OfficeFetchCallback : ResultCallback {
    override fun onResult(success: Boolean, result: Any) {
    }

    companion object {
        val NO_OP_CALLBACK = OfficeFetchCallback()
    }
}

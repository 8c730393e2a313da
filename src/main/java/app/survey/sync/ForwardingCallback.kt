/*
 * Relays a request outcome to an optional callback: failure as false with an empty string, success
 * only when data is a JSONObject, with any other data reported nowhere.
 */
package app.survey.sync

import app.audit.ui.ResultCallback
import org.json.JSONObject

class ForwardingCallback(val callback: ResultCallback?) : ResultCallback {
    override fun onResult(success: Boolean, data: Any) {
        if (!success) {
            callback?.onResult(false, "")
            return
        }
        try {
            val response = data as JSONObject
            callback?.onResult(true, response)
        } catch (ex: Exception) {
            // A malformed response is ignored
        }
    }
}

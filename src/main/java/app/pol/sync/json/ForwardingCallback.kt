/*
 * Turns a JSON reply into "complete" for the wrapped callback, or into the reply's "message" text
 * on failure.
 */
package app.pol.sync.json

import app.audit.ui.ResultCallback
import app.media.AppHelper
import org.json.JSONObject

class ForwardingCallback(private val callback: ResultCallback) : ResultCallback {

    override fun onResult(success: Boolean, result: Any?) {
        val resultText: String
        if (!success) {
            resultText = AppHelper.getStringOrEmpty(result as JSONObject, "message")
        } else {
            try {
                // The cast is the only check made: any non-JSONObject success result is reported
                // as a failure with the exception's message.
                result as JSONObject
                val debugText = "TESSSSSSTTTINGGG$result"

                callback.onResult(true, "complete")
                return
            } catch (e: Exception) {
                e.message
                resultText = "Failed with unknown error" + e.message
            }
        }
        callback.onResult(false, resultText)
    }
}

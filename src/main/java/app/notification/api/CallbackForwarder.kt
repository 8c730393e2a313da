/*
 * Passes a result on to the wrapped callback with fixed messages: success with a JSONObject
 * becomes (true, "complete"), and every other case becomes false with a failure string.
 */
package app.notification.api

import app.audit.ui.ResultCallback
import org.json.JSONObject

class CallbackForwarder(
    private val callback: ResultCallback
) : ResultCallback {

    override fun onResult(isSuccessful: Boolean, response: Any?) {
        if (isSuccessful) {
            try {
                // Only a JSON object response counts as complete
                response as JSONObject
            } catch (e: Exception) {
                e.message
                // A null or non-JSON response throws at the cast, so a successful call can still
                // report failure here.
                callback.onResult(false, "Failed Exception Occurred")
                return
            }
            callback.onResult(true, "complete")
        } else {
            callback.onResult(false, "Failed not success")
        }
    }
}

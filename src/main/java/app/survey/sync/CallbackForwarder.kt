/*
 * Passes a successful result on to the optional callback as a JSONObject, and a failure as (false,
 * ""); when the callback is null, both paths do nothing.
 */
package app.survey.sync

import app.audit.ui.ResultCallback
import org.json.JSONObject

class CallbackForwarder(val callback: ResultCallback?): ResultCallback {
    override fun onResult(success: Boolean, data: Any?) {
        if (success) {
            try {
                val resObj = data as JSONObject
                callback?.onResult(true, resObj)
            } catch (e: java.lang.Exception) {
                val errorMessage = e.message
            }
        } else {
            callback?.onResult(false, "")
        }
    }
}

/*
 * Reads a JSON response, stores its "checkbackin" value as the pol check date, and reports
 * "complete" or an error text to the wrapped callback.
 */
package app.pol.sync.json

import android.content.Context
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.media.AppHelper
import org.json.JSONObject

class CheckBackCallback(private val context: Context, private val callback: ResultCallback) : ResultCallback {

    override fun onResult(success: Boolean, result: Any?) {
        val resultText: String
        if (!success) {
            // This cast sits outside the try, so a failed result has to carry a JSONObject.
            val errorMsg = AppHelper.getStringOrEmpty(result as JSONObject, "message")
            resultText = errorMsg
        } else {
            try {
                result as JSONObject
                val debugText = "TESSSSSSTTTINGGG$result"

                val checkInTime = AppHelper.getStringOrEmpty(result, "checkbackin")
                // Only the "+0000" suffix is removed; for example "X+0000" is stored as "X".
                val normalizedTime = checkInTime.replace("+0000", "")

                PrefsStore.setPolCheckDate(context, normalizedTime)

                // The return skips the failure call below, so the wrapped callback is called
                // exactly once.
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

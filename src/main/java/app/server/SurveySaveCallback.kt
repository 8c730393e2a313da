/*
 * Finishes a survey save for the ResultCallback it wraps. On success it marks the PotSyncTask
 * SYNCED, writes it with TagDatabase.saveSignOffAnswer and reports "complete". On failure it
 * passes a message on instead.
 */
package app.server

import android.content.Context
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.pot.model.PotSyncTask
import database.TagDatabase
import org.json.JSONObject

class SurveySaveCallback(
    val potSurvey: PotSyncTask,
    val context: Context,
    val callback: ResultCallback): ResultCallback {

    override fun onResult(r: Boolean, response: Any?) {

        if (r) {
            try {
                val result = response as JSONObject


                // The state is set before the database write, so the stored task is already marked
                // SYNCED.
                this.potSurvey.serverPathHandler =
                    PotSyncTask.SyncState.SYNCED
                TagDatabase(
                    context
                )
                    .saveSignOffAnswer(false, potSurvey, true)
                this.callback.onResult(true, "complete")
                return
            } catch (catchException: Exception) {
                catchException.message
                // A thrown exception's message is appended straight after the fixed text, with no
                // separator.
                this.callback.onResult(
                    false,
                    "Failed with unknown error" + catchException.message
                )
                return
            }
        }
        // A failed response must be a JSONObject; its "message" value, or an empty string, is
        // passed on.
        this.callback.onResult(false, AppHelper.getStringOrEmpty(response as JSONObject, "message"))
    }
}

/*
 * Handles the server reply to an end-of-shift tag swipe made from POLEndActivity. Whatever the
 * outcome, it first writes the tag's upload JSON to a log file and records a swipe entry. On a
 * successful reply it copies the returned fields onto the tag, saves it through the activity, and
 * then chooses the next screen from the shift status held in TagDatabase. Every path that shows a
 * message or opens a screen first re-enables the end-shift button and hides the loader. Messages
 * come from resources for the en_GB locale, or from the "pol" translation set for any other
 * locale.
 */
package app.pol

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.survey.model2.TagRecord
import app.translation.Translator
import app.translation.TranslationCallback
import database.TagDatabase
import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.activity.WebViewActivity
import io.mytag.mytagio.dev.R
import io.mytag.mytagio.polModule.POLEndActivity
import java.util.HashMap
import org.json.JSONObject

/**
 * The tag passed in is changed in place and handed to activity.saveSwipe when the reply is
 * accepted; type only decides which extraX marker the tag receives.
 */
class PolEndSwipeHandler(
    private val activity: POLEndActivity,
    private val context: Context,
    private val tag: TagRecord,
    private val type: String,
    thumb: String
) : ResultCallback {

    override fun onResult(success: Boolean, data: Any?) {
        // The log file is written before success is checked, so a failed request still leaves a
        // record of the tag's JSON. A null file only logs an error and does not stop the callback.
        val filename = AppHelper.generateJsonFileName()
        val json = AppHelper.buildUploadJson(tag, activity)
        val file = AppHelper.writeLogFile(filename, json.toString())
        if (file == null) {
            Log.e("File writing error", "Error while saving JSON data as file")
        } else {
            AppHelper.logSwipeEntry(file, context, "SWIPE")
            Log.e("File written", "" + file.absolutePath)
        }

        if (success) {
            try {
                // Null data, or data that is not a JSONObject, throws here. The outer catch
                // handles it, not the NullPointerException catch below.
                val response = data as JSONObject
                // Each field is read as a non-null String. mytagid becomes the tag address and the
                // tagId extra of a reopened end screen, and property_name becomes the image URL.
                val loadUrlInWebWindow: String = AppHelper.getStringOrEmpty(response, "loadUrlInWebWindow")
                val questionSet: String = AppHelper.getStringOrEmpty(response, "tag_note")
                val address: String = AppHelper.getStringOrEmpty(response, "mytagid")
                val address2: String = AppHelper.getStringOrEmpty(response, "property_name")
                // Only a non-blank loadUrlInWebWindow goes on. With a blank one no branch below
                // runs, so the button and loader stay as they were.
                if (AppHelper.isNotBlank(loadUrlInWebWindow)) {
                    try {
                        // isPolTagAbsent returning false means the tag is known locally, so it is
                        // updated and saved. A tag that is absent instead has the returned URL
                        // opened in WebViewActivity.
                        if (!TagDatabase(context).isPolTagAbsent(tag.tagId)) {
                            tag.description = loadUrlInWebWindow
                            tag.state = TagRecord.SyncState.SYNCED
                            tag.questionSet = questionSet
                            tag.address = address
                            tag.setImageUrl(address2)
                            tag.extraX = if (type == "SWIPE") "TYPE_POL_SWIPE" else "TYPE_POL_QR"
                            // "END" in thumbUrl marks this save as the end swipe; PolSwipeHandler
                            // writes "START" into the same field.
                            tag.thumbUrl = "END"
                            activity.saveSwipe(tag)

                            // check_back is stored only when non-empty, so a missing value keeps
                            // the check date saved earlier.
                            val checkBack: String = AppHelper.getStringOrEmpty(response, "check_back")
                            if (checkBack != "") {
                                PrefsStore.setPolCheckDate(context, checkBack)
                            }

                            // The tag's shift status as the sync just stored it: an ended shift
                            // goes home; a shift still running opens the end screen again
                            when (TagDatabase(context).getShiftStatus(tag.tagId)) {
                                "INITIAL", "END" -> {
                                    // A status other than INITIAL, END or START, including null,
                                    // matches no branch and leaves the button and loader
                                    // untouched.
                                    activity.endShiftButton!!.isEnabled = true
                                    activity.getLoader()?.hide()
                                    // Only the exact locale string en_GB uses the bundled
                                    // resource. Any other locale waits for the "pol" set to load,
                                    // and the callback then shows the translated text looked up by
                                    // key; its map argument is not read.
                                    val isLanguageSet: Boolean = PrefsStore.getLocale(activity) == "en_GB"
                                    if (isLanguageSet) {
                                        activity.showSnackbar(activity.resources.getString(R.string.pol_data_collected))
                                    } else {
                                        val call: TranslationCallback = TranslationCallback { translations: HashMap<String?, String?>? ->
                                            activity.showSnackbar(
                                                Translator.getInstance().translate("pol_data_collected", activity.applicationContext)
                                            )
                                        }
                                        Translator.getInstance().load("pol", activity, call)
                                    }
                                    val intent: Intent = Intent(context, HomeDashboardView::class.java)
                                    // The dashboard starts 1000 ms later through a Handler, so the
                                    // snackbar stays visible for about a second before the screen
                                    // changes.
                                    Handler().postDelayed({ activity.startActivity(intent) }, 1000)
                                }
                                "START" -> {
                                    activity.endShiftButton!!.isEnabled = true
                                    activity.getLoader()?.hide()
                                    var intent: Intent = Intent(context, POLEndActivity::class.java)
                                    // The end screen is reopened with the reply's mytagid, not the
                                    // local tag.tagId, as its tagId extra.
                                    intent.putExtra("tagId", address)
                                    activity.startActivity(intent)
                                }
                            }
                        } else {
                            activity.endShiftButton!!.isEnabled = true
                            activity.getLoader()?.hide()
                            val intent = Intent(context, WebViewActivity::class.java)
                            intent.putExtra("webViewUrl", loadUrlInWebWindow)
                            // The web view's result returns to the activity's onActivityResult
                            // with request code 103.
                            activity.startActivityForResult(intent, 103)
                        }
                    } catch (e: NullPointerException) {
                        // Only a NullPointerException from the block above lands here. Any other
                        // exception reaches the outer catch, which shows the same warning without
                        // printing a stack trace.
                        activity.endShiftButton!!.isEnabled = true
                        activity.getLoader()?.hide()
                        e.printStackTrace()
                        val message = e.localizedMessage
                        if (PrefsStore.getLocale(activity) == "en_GB") {
                            activity.showSnackbar(activity.resources.getString(R.string.pol_error_warning))
                        } else {
                            val call: TranslationCallback = TranslationCallback { translations: HashMap<String?, String?>? ->
                                activity.showSnackbar(
                                    Translator.getInstance().translate("pol_error_warning", activity.applicationContext)
                                )
                            }
                            Translator.getInstance().load("pol", activity, call)
                        }
                    }
                }
            } catch (e: Exception) {
                // Catches the cast failure above and anything else thrown while reading the reply
                // outside the inner try.
                activity.endShiftButton!!.isEnabled = true
                activity.getLoader()?.hide()
                val message = e.message
                if (PrefsStore.getLocale(activity) == "en_GB") {
                    activity.showSnackbar(activity.resources.getString(R.string.pol_error_warning))
                } else {
                    val call: TranslationCallback = TranslationCallback { translations: HashMap<String?, String?>? ->
                        activity.showSnackbar(
                            Translator.getInstance().translate("pol_error_warning", activity.applicationContext)
                        )
                    }
                    Translator.getInstance().load("pol", activity, call)
                }
            }
        } else {
            // A failed request shows the warning without reading data.
            activity.endShiftButton!!.isEnabled = true
            activity.getLoader()?.hide()
            if (PrefsStore.getLocale(activity) == "en_GB") {
                activity.showSnackbar(activity.resources.getString(R.string.pol_error_warning))
            } else {
                val call: TranslationCallback = TranslationCallback { translations: HashMap<String?, String?>? ->
                    activity.showSnackbar(
                        Translator.getInstance().translate("pol_error_warning", activity.applicationContext)
                    )
                }
                Translator.getInstance().load("pol", activity, call)
            }
        }
    }

}

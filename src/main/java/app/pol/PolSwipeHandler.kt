/*
 * Handles the server reply to a start-of-shift swipe that SwipeTagHandler posts for POLActivity.
 * It first logs the tag's upload JSON to a file and records a swipe entry, whatever the result. A
 * successful reply that carries a web URL updates and saves the tag. The shift status stored in
 * TagDatabase then decides whether the start form reopens or the user returns to the dashboard.
 * Each outcome that shows a message or opens a screen re-enables the start-shift control and hides
 * the loader first. Text comes from resources under en_GB, or from the "pol" translation set
 * otherwise.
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
import io.mytag.mytagio.polModule.POLActivity
import java.util.HashMap
import org.json.JSONObject

/**
 * type maps to the extraX marker TYPE_POL_SWIPE when it equals "SWIPE" and to TYPE_POL_QR for any
 * other value. The tag instance is modified in place before activity.saveSwipe receives it.
 */
class PolSwipeHandler(
    private val activity: POLActivity,
    private val context: Context,
    private val tag: TagRecord,
    private val type: String,
    thumbUrl: String
) : ResultCallback {

    override fun onResult(success: Boolean, data: Any?) {
        val filename = AppHelper.generateJsonFileName()
        val json = AppHelper.buildUploadJson(tag, activity)
        // A null file is logged as an error, and processing of the reply continues regardless.
        val file = AppHelper.writeLogFile(filename, json.toString())
        if (file == null) {
            Log.e("File writing error", "Error while saving JSON data as file")
        } else {
            AppHelper.logSwipeEntry(file, context, "SWIPE")
            Log.e("File written", "" + file.absolutePath)
        }

        if (success) {
            try {
                // A null or non-JSONObject reply throws here and is handled by the outer catch as
                // a generic error.
                val response = data as JSONObject
                val loadUrlInWebWindow: String = AppHelper.getStringOrEmpty(response, "loadUrlInWebWindow")
                val questionSet: String = AppHelper.getStringOrEmpty(response, "tag_note")
                // mytagid is stored as the tag address and is also passed as the tagId extra when
                // POLActivity is reopened; property_name is stored as the image URL.
                val address: String = AppHelper.getStringOrEmpty(response, "mytagid")
                val address2: String = AppHelper.getStringOrEmpty(response, "property_name")
                // When loadUrlInWebWindow is blank nothing else happens in this callback, so
                // start_shift stays as it was and the loader stays visible.
                if (AppHelper.isNotBlank(loadUrlInWebWindow)) {
                    try {
                        // A locally known tag (isPolTagAbsent is false) is updated and saved; an
                        // absent one opens the URL in WebViewActivity instead.
                        if (!TagDatabase(context).isPolTagAbsent(tag.tagId)) {
                            tag.description = loadUrlInWebWindow
                            tag.state = TagRecord.SyncState.SYNCED
                            tag.questionSet = questionSet
                            tag.address = address
                            tag.setImageUrl(address2)
                            tag.extraX = if (type == "SWIPE") "TYPE_POL_SWIPE" else "TYPE_POL_QR"
                            // "START" in thumbUrl marks this as the start swipe, against "END"
                            // written by PolEndSwipeHandler.
                            tag.thumbUrl = "START"
                            activity.saveSwipe(tag)
                            // An empty check_back leaves the stored check date unchanged.
                            val checkBack: String = AppHelper.getStringOrEmpty(response, "check_back")
                            if (checkBack != "") {
                                PrefsStore.setPolCheckDate(context, checkBack)
                            }
                            // The tag's shift status as the sync just stored it: a running shift
                            // (START) goes home; otherwise the start form opens for the tag
                            when (TagDatabase(context).getShiftStatus(tag.tagId)) {
                                "INITIAL", "END" -> {
                                    // The INITIAL and END statuses reopen POLActivity for the tag
                                    // from the reply. A null or unrecognised status matches
                                    // neither branch and changes no UI.
                                    activity.start_shift?.isEnabled = true
                                    activity.loader?.hide()
                                    var intent: Intent = Intent(context, POLActivity::class.java)
                                    intent.putExtra("tagId", address)

                                    activity.startActivity(intent)
                                }

                                "START" -> {
                                    activity.start_shift?.isEnabled = true
                                    activity.loader?.hide()
                                    // Other locales load the "pol" translation set first, and the
                                    // snackbar text appears only when that load calls back.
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
                                    // Navigation to the dashboard is delayed by 1000 ms, so the
                                    // confirmation snackbar is on screen for about a second first.
                                    Handler().postDelayed({ activity.startActivity(intent) }, 1000)
                                }
                            }
                        } else {
                            activity.start_shift?.isEnabled = true
                            activity.loader?.hide()
                            val intent = Intent(context, WebViewActivity::class.java)
                            intent.putExtra("webViewUrl", loadUrlInWebWindow)
                            // Request code 103 identifies this web view when its result returns to
                            // the activity's onActivityResult.
                            activity.startActivityForResult(intent, 103)
                        }
                    } catch (e: NullPointerException) {
                        // Catches only NullPointerException from the block above; other failures
                        // go to the outer catch and get the same warning.
                        activity.start_shift?.isEnabled = true
                        activity.loader?.hide()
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
                // Reached by the cast of data and any non-NullPointerException failure while
                // reading the reply.
                activity.start_shift?.isEnabled = true
                activity.loader?.hide()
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

            // The request failed, so the warning is shown without looking at data.
            activity.start_shift?.isEnabled = true
            activity.loader?.hide()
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

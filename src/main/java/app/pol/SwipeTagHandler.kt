/*
 * Reacts to a result callback for POLActivity by turning the activity's tagUrl into an HTTPS URL
 * and a new SWIPED TagRecord placed at the dashboard's current latitude and longitude. If the URL
 * is whitelisted and the stored preferences allow it, it posts the record with PolSwipeHandler as
 * the reply callback. Each refusal re-enables start_shift, hides the loader and shows its own
 * message. The cases are no "?" in the URL, a URL that is not whitelisted, failed preference
 * checks, no internet, and a failed callback. An exception shows no message and is only reported
 * to Crashlytics.
 */
package app.pol

import android.content.Context
import app.api.MediaUploader
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.survey.model2.TagRecord
import app.translation.Translator
import app.translation.TranslationCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import database.TagDatabase
import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.dev.R
import io.mytag.mytagio.polModule.POLActivity

class SwipeTagHandler(private val activity: POLActivity, private val context: Context) :
    ResultCallback {

    override fun onResult(success: Boolean, data: Any?) {
        if (success) {
            val url = activity.tagUrl
            try {
                // A URL without "?" is rejected as an invalid tag, which also means the split
                // below always yields at least two parts.
                if (url.contains("?")) {
                    // Only the first two pieces are used. For "host/abc?x=1" the parts are
                    // "host/abc" and "x=1", and currentUrl becomes buildHttpsUrl("host/abc") +
                    // "?x=1". Text after a second "?" is dropped.
                    val parts = url.split("\\?".toRegex()).toTypedArray()
                    val uid = parts[0]
                    val data = parts[1]
                    val currentUrl: String = AppHelper.buildHttpsUrl(uid) + "?" + data
                    val swipedTimeStamp = AppHelper.getEpochSecondsText()
                    TagDatabase(context)
                    // The record starts as SWIPED, and its tag id is taken from the rebuilt URL
                    // rather than from tagUrl.
                    val tagRecord = TagRecord(
                        AppHelper.extractTagId(currentUrl), "", HomeDashboardView.latitude,
                        HomeDashboardView.longitude,  currentUrl, swipedTimeStamp,
                        TagRecord.SyncState.SWIPED, "",  "",  "NA", "NA", "START", "SWIPE",
                        "",""
                    )
                    tagRecord.extraX = "SWIPE"
                    tagRecord.thumbUrl = "START"
                    // The sync timestamp is saved before the whitelist and preference checks, so a
                    // rejected swipe still updates it.
                    PrefsStore.setSyncTimestamp(context, swipedTimeStamp)

                    if (AppHelper.isWhitelisted(currentUrl)) {
                        // Posting needs both the offline preference to be true and a swipe number
                        // that is empty or "0"; any other swipe number shows pol_warning.
                        if (PrefsStore.getUserOfflinePreference(activity) &&
                            (PrefsStore.getSwipeNumber(context) == "" || PrefsStore.getSwipeNumber(context) == "0")
                        ) {

                            if (AppHelper.isInternetAvailable(activity)) {
                                // PolSwipeHandler receives this same tagRecord, so its changes
                                // apply to the instance built here.
                                MediaUploader(activity).postSecondaryData(
                                    AppHelper.buildUploadJson(tagRecord, activity),
                                    PolSwipeHandler(activity, context, tagRecord, "SWIPE", "START")
                                )
                            } else {
                                activity.start_shift?.isEnabled = true
                                activity.loader?.hide()
                                // Like the other messages, pol_network_warning is shown from
                                // resources under en_GB, and for any other locale only after the
                                // "pol" translations load.
                                if (PrefsStore.getLocale(activity) == "en_GB") {
                                    activity.showSnackbar(activity.resources.getString(R.string.pol_network_warning))

                                } else {
                                    val call: TranslationCallback = TranslationCallback { translations: HashMap<String?, String?>? ->
                                        activity.showSnackbar(
                                            Translator.getInstance().translate("pol_network_warning", activity.applicationContext)
                                        )
                                    }
                                    Translator.getInstance().load("pol", activity, call)
                                }
                            }
                        } else {
                            activity.start_shift?.isEnabled = true
                            activity.loader?.hide()
                            if (PrefsStore.getLocale(activity) == "en_GB") {
                                activity.showSnackbar(activity.resources.getString(R.string.pol_warning))
                            } else {
                                val call: TranslationCallback = TranslationCallback { translations: HashMap<String?, String?>? ->
                                    activity.showSnackbar(
                                        Translator.getInstance().translate("pol_warning", activity.applicationContext)
                                    )
                                }
                                Translator.getInstance().load("pol", activity, call)
                            }

                        }
                    } else {
                        activity.start_shift?.isEnabled= true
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
                } else {
                    activity.start_shift?.isEnabled = true
                    activity.loader?.hide()
                    // This message is always taken from resources, whatever the locale.
                    activity.showSnackbar(activity.resources.getString(R.string.text_invalid_tag))
                }
            } catch (e: Exception) {
                activity.start_shift?.isEnabled = true
                activity.loader?.hide()
                e.localizedMessage
                // Any exception, for example from an unexpected tagUrl, only re-enables the
                // control and is reported to Crashlytics; the user sees no message.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            activity.start_shift?.isEnabled = true
            activity.loader?.hide()
            // A failed callback shows pol_sync_error from resources, without using the translation
            // path.
            activity.showSnackbar(activity.resources.getString(R.string.pol_sync_error))

        }
    }
}

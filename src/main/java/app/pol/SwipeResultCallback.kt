/*
 * Reacts to a ResultCallback outcome for POLEndActivity. On success it turns the activity's tag
 * URL into a swiped TagRecord. When the URL is whitelisted and the stored preferences allow it,
 * the record is posted through MediaUploader, with a PolEndSwipeHandler receiving the reply. Every
 * path that stops short of the upload re-enables the end-shift button, hides the loader and shows
 * a message. For the en_GB locale the message comes from string resources; for any other locale it
 * comes through Translator with a WarningAction code. Exceptions in the success path go to
 * Crashlytics and are not passed on to the caller.
 */
package app.pol

import app.api.MediaUploader
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.survey.model2.TagRecord
import app.translation.Translator
import database.TagDatabase
import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.dev.R
import io.mytag.mytagio.polModule.POLEndActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SwipeResultCallback(private val activity: POLEndActivity) : ResultCallback {
    override fun onResult(success: Boolean, result: Any?) {
        if (success) {
            val swipedUrl = activity.tagUrl
            try {
                val baseText: String
                val responseURL: String
                // A URL without "?" is rejected as an invalid tag. Otherwise the part before "?"
                // is rebuilt by AppHelper.buildHttpsUrl and the query is appended again, so
                // "host/path?id=5" becomes buildHttpsUrl("host/path") + "?id=5".
                if (swipedUrl.contains("?")) {
                    val parts = swipedUrl.split("?")
                    baseText = AppHelper.buildHttpsUrl(parts[0])
                    responseURL = baseText + "?" + parts[1]
                    val url = "END";
                    val nowText = AppHelper.getEpochSecondsText()
                    TagDatabase(activity)
                    // The tag id is extracted from the rebuilt URL, the position is read from
                    // HomeDashboardView's latitude and longitude, and "END" fills both the url
                    // slot and thumbUrl.
                    val tagRecord = TagRecord(
                        AppHelper.extractTagId(responseURL),
                        "",
                        HomeDashboardView.latitude,
                        HomeDashboardView.longitude,
                        responseURL,
                        nowText,
                        TagRecord.SyncState.SWIPED,
                        "",
                        "",
                        "NA",
                        "NA",
                        url,
                        "SWIPE",
                        "",
                        ""
                    )
                    tagRecord.extraX = "SWIPE"
                    tagRecord.thumbUrl = url
                    // The sync timestamp is stored before the whitelist check, so it is updated
                    // even when the URL is then rejected.
                    PrefsStore.setSyncTimestamp(activity, nowText)
                    if (AppHelper.isWhitelisted(responseURL)) {
                        // The upload needs the offline preference to be true and the swipe number
                        // to be empty or "0". Any other combination falls to warning code 1.
                        if (PrefsStore.getUserOfflinePreference(activity) &&
                            (PrefsStore.getSwipeNumber(activity) == "" || PrefsStore.getSwipeNumber(activity) == "0")
                        ) {
                            if (AppHelper.isInternetAvailable(activity)) {
                                val json = AppHelper.buildUploadJson(tagRecord, activity)
                                val uploader = MediaUploader(activity)
                                // This branch leaves the button disabled and the loader showing;
                                // only PolEndSwipeHandler gets the record and the "SWIPE" type
                                // from here on.
                                uploader.postSecondaryData(
                                    json,
                                    PolEndSwipeHandler(activity, activity, tagRecord, "SWIPE", url)
                                )
                            } else {
                                // If there is no connection, the UI is restored and warning code 0
                                // (network) is shown.
                                activity.endShiftButton!!.isEnabled = true
                                activity.getLoader()?.hide()
                                // Locales other than en_GB load the "pol" translations and let
                                // WarningAction pick the text by its code; en_GB reads the
                                // matching resource string directly.
                                if (PrefsStore.getLocale(activity) != "en_GB") {
                                    Translator.getInstance().load("pol", activity, WarningAction(0, activity))
                                } else {
                                    val msg = activity.resources.getString(R.string.pol_network_warning)
                                    activity.showSnackbar(msg)
                                }
                            }
                        } else {
                            activity.endShiftButton!!.isEnabled = true
                            activity.getLoader()?.hide()
                            if (PrefsStore.getLocale(activity) != "en_GB") {
                                Translator.getInstance().load("pol", activity, WarningAction(1, activity))
                            } else {
                                val msg = activity.resources.getString(R.string.pol_warning)
                                activity.showSnackbar(msg)
                            }
                        }
                    } else {
                        // A URL that is not whitelisted gets warning code 2.
                        activity.getLoader()?.hide()
                        activity.endShiftButton!!.isEnabled = true
                        if (PrefsStore.getLocale(activity) != "en_GB") {
                            Translator.getInstance().load("pol", activity, WarningAction(2, activity))
                        } else {
                            val msg = activity.resources.getString(R.string.pol_error_warning)
                            activity.showSnackbar(msg)
                        }
                    }
                } else {
                    activity.getLoader()?.hide()
                    activity.endShiftButton!!.isEnabled = true
                    val msg = activity.resources.getString(R.string.text_invalid_tag)
                    activity.showSnackbar(msg)
                }
            } catch (e: Exception) {
                // Any exception restores the button and loader and passes the exception to
                // Crashlytics.
                activity.getLoader()?.hide()
                activity.endShiftButton!!.isEnabled = true
                e.localizedMessage
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            // A failed upstream result skips the URL handling and shows the sync error.
            activity.endShiftButton!!.isEnabled = true
            activity.getLoader()?.hide()
            val msg = activity.resources.getString(R.string.pol_sync_error)
            activity.showSnackbar(msg)
        }
    }
}

/*
 * Reacts to the outcome of a channel join by updating the shared preferences file, requesting the
 * channel list and then moving the user to the channel list screen. The loader, the code input,
 * the dialog and its activity all come from the JoinChannelDialog passed in, so that dialog must
 * still hold a live activity when these callbacks fire. Messages come from string resources for
 * the en_GB locale and from the Translator's broadcast set for any other locale.
 */
package app.join

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.notification.api.NotificationRequests
import app.translation.TranslationCallback
import app.translation.Translator
import io.mytag.mytagio.broadCastService.view.AvailableChannelActivity
import io.mytag.mytagio.dev.R
import java.util.HashMap

/**
 * Result callback for a channel join attempt made from [JoinChannelDialog].
 *
 * On success:
 *  1. Sets INIT_JOIN + JOIN_TIMESTAMP (only on the first successful join).
 *  2. Delegates to [NotificationRequests.fetchChannelList]; when that completes it shows
 *     the "join success" toast, hides the loader, clears the EditText, dismisses [dialog]
 *     and launches [AvailableChannelActivity].
 *
 * On failure: hides the loader, shows the "join fail" toast and dismisses the dialog.
 */
class JoinCallback(val dialog: JoinChannelDialog) : ResultCallback
{
    // On success, channelNetworkId is cast to Int for the channel-list request, so the caller must
    // pass a non-null Int in that case; on failure it is not read.
    override fun onResult(success: Boolean, channelNetworkId: Any?)
    {
        if(success)
        {
            val activity: Activity = dialog.activity

            // Persist join timestamp only on the very first successful join.
            val prefs = activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
            val initJoin = prefs.getBoolean("INIT_JOIN", false)
            // The INIT_JOIN flag guards this block, so JOIN_TIMESTAMP keeps the time of the first
            // join and later joins leave it unchanged.
            if (!initJoin)
            {
                val timestamp = AppHelper.getEpochSecondsText().toString()
                val editor = activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE).edit()
                editor.putString("JOIN_TIMESTAMP", timestamp)
                editor.commit()
                val editor2 = activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE).edit()
                editor2.putBoolean("INIT_JOIN", true)
                editor2.commit()
            }

            NotificationRequests().fetchChannelList(
                activity,
                false,
                channelNetworkId as Int,
                object : ResultCallback {
                    // cb2 and cb2Result are not read, so the toast, cleanup and navigation run
                    // whatever the channel-list request reports.
                    override fun onResult(cb2: Boolean, cb2Result: Any?) {
                        if(PrefsStore.getLocale(dialog.activity) == "en_GB")
                            Toast.makeText(dialog.activity, dialog.activity.resources.getString(R.string.join_success), Toast.LENGTH_SHORT).show()
                        else
                            Translator.getInstance()!!.load("broadcast", dialog.activity, object : TranslationCallback {
                                override fun onLoaded(messages: HashMap<String, String>) {
                                    Toast.makeText(dialog.activity, Translator.getInstance()!!.translate("join_success", dialog.context), Toast.LENGTH_SHORT).show()
                                }
                            })
                        dialog.loader?.hide()
                        dialog.codeInput?.text?.clear()
                        dialog.dismiss()
                        dialog.activity.startActivity(Intent(dialog.activity, AvailableChannelActivity::class.java))
                    }
                }
            )
        }
        else
        {
            // The failure path leaves the typed code in place and never requests the channel list.
            dialog.loader?.hide()
            if(PrefsStore.getLocale(dialog.activity) == "en_GB")
                Toast.makeText(dialog.activity, dialog.activity.resources.getString(R.string.join_fail), Toast.LENGTH_SHORT).show()
            else
                Translator.getInstance()!!.load("broadcast", dialog.activity, object : TranslationCallback {
                    override fun onLoaded(messages: HashMap<String, String>) {
                        Toast.makeText(dialog.activity, Translator.getInstance()!!.translate("join_fail", dialog.context), Toast.LENGTH_SHORT).show()
                    }
                })
            dialog.dismiss()
        }
    }
}

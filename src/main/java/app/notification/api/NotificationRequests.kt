/*
 * Sends four kinds of authorized notification requests (channel list, deletions, message details,
 * channel join) and applies each reply locally before telling the caller's ResultCallback. Each
 * public method checks a stored user preference and connectivity, builds a payload, and queues a
 * request whose handler receives both server replies and network errors. All requests share one
 * process-wide Volley queue held in the companion object. The channel, delete and detail handlers
 * store a timestamp in shared preferences first, then update the database. The channel and detail
 * handlers do that work in an AsyncTask and report success from onPostExecute.
 */
package app.notification.api

import android.content.Context
import android.os.AsyncTask
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.config.AppConfig
import app.media.AppHelper
import app.network.AuthorizedRequest
import app.network.ErrorListener
import app.network.PayloadBuilder
import app.network.ResponseListener
import app.notification.model.NotificationChannel
import app.notification.model.NotificationDetail
import app.notification.model.NotificationOffice
import app.analytics.Analytics
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.firebase.crashlytics.FirebaseCrashlytics
import database.TagDatabase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotificationRequests {

    companion object {
        /**
         * Created on first use and kept for the life of the process; every request in this class
         * goes through it.
         */
        private var sharedQueue: RequestQueue? = null

        /**
         * Synchronized so two threads calling at once cannot each create a queue. The application
         * context is used so the cached queue does not keep an Activity alive that was passed in
         * as context.
         */
        @Synchronized
        private fun requestQueueFor(context: Context): RequestQueue {
            return sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }
        }
    }

    // Sync notification channel list JSON from server
    fun fetchChannelList(context: Context, offlineSync: Boolean, successFlag: Int, responseHandler: ResultCallback?) {
        // Both guard failures send an empty string, as fetchNotificationDetails does, so the two
        // cases look the same to the caller; deleteNotifications and joinChannel send distinct
        // texts instead.
        if (PrefsStore.getUserOfflinePreference(context)) {
            if (AppHelper.isInternetAvailable(context)) {
                val notificationChannelDetails: JSONObject
                try {
                    notificationChannelDetails = JSONObject()
                    // offlineSync and successFlag are only handed to the payload builder; this
                    // method does not read them itself.
                    val payload = PayloadBuilder().buildBaseInfo(context, offlineSync, successFlag)
                    // The same handler is given to the request and to both listeners, so server
                    // replies and network errors all end up in ChannelListHandler.onResult.
                    val requestHandler = ChannelListHandler(context, responseHandler)
                    val mUrlNotificationChannelDetails = AppConfig.Endpoints.channelDetailsEndpoint
                    try {
                        val stringRequest = AuthorizedRequest(context,
                                1,
                                mUrlNotificationChannelDetails,
                                payload,
                                requestHandler,
                                1,
                                mUrlNotificationChannelDetails, payload, ResponseListener<JSONObject>(requestHandler), ErrorListener(requestHandler))
                        val socketTimeout = 8000
                        // An 8000 ms first timeout, at most 2 retries and a backoff multiplier of
                        // 1.0. Volley adds timeout times multiplier after each timeout, so the
                        // three attempts wait 8 s, 16 s and 32 s before the error listener fires.
                        val policy = DefaultRetryPolicy(socketTimeout, 2, 1.0f)
                        stringRequest.setRetryPolicy(policy)
                        val requestQueue = requestQueueFor(context)
                        // Caching is off, so each call reaches the server instead of reusing an
                        // earlier reply.
                        stringRequest.setShouldCache(false)
                        requestQueue.add(stringRequest)
                    } catch (error: Exception) {
                        // A failure while building or queuing goes through the handler, so the
                        // caller sees it as an ordinary failed result.
                        Analytics.logException(error)
                        requestHandler!!.onResult(false, "Failed, Exception")
                    }
                } catch (e: Exception) {
                    e.localizedMessage
                    responseHandler?.onResult(false, "Failed Exception Occurred")
                }
            } else {
                responseHandler!!.onResult(false, "")
            }
        } else {
            responseHandler!!.onResult(false, "")
        }
    }

    /**
     * Rebuilds the local channel table from a channel-list reply and carries unread counts across
     * the sync. On success the caller gets the raw server JSONObject. A failed request or a
     * non-JSON reply gives false with the original response, and other errors give false with the
     * exception.
     */
    class ChannelListHandler(
            private val context: Context,
            private val responseHandler: ResultCallback?
    ) : ResultCallback {

        override fun onResult(isSuccessful: Boolean, response: Any?) {
            if (isSuccessful) {
                try {
                    val fetchPopScheduleMsgResponse = response as JSONObject
                    val prefsUtil = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                    val currentTimeStamp = AppHelper.currentEpochSeconds().toString()
                    // commit() writes synchronously before any parsing, so the timestamp is stored
                    // even when the reply later fails to parse.
                    prefsUtil.edit().putString("INIT_SYNCCHANNELLIST_TIMESTAMP", currentTimeStamp).commit()
                    val popMessage: ArrayList<NotificationChannel> = ArrayList()
                    val popMessage1: ArrayList<NotificationOffice?>?= ArrayList()
                    val notificationChannel: NotificationOffice = NotificationOffice()
                    try {
                        // Channel id -> notification count stored before the sync
                        var mediaJsonArray = JSONArray()
                        val data = AppHelper.getJsonArraySafe(fetchPopScheduleMsgResponse, "notification")
                        // An empty notification array clears the local channel table and reports
                        // success at once, with no background task.
                        if(data.length() == 0){
                            TagDatabase(context).clearNotificationChannels()
                            responseHandler?.onResult(true, fetchPopScheduleMsgResponse)
                        }else {
                            // The database reads and writes run off the main thread.
                            // doInBackground always returns null, and onPostExecute runs whatever
                            // it returns.
                            object : AsyncTask<Void?, Void?, Boolean?>() {
                                override fun doInBackground(vararg p0: Void?): Boolean? {
                                    try {
                                        try {
                                            val tagDatabase = TagDatabase(context)
                                            // The old counts must be read before the clear below,
                                            // or they would be lost. JSONArray.put(index, value)
                                            // pads missing slots with null, so the array is
                                            // indexed by channel id. Any failure here is swallowed
                                            // and leaves the counts read so far.
                                            for (i in 0 until tagDatabase.notificationChannels.size){
                                                val  count=  tagDatabase.notificationChannels[i]!!.notificationCount
                                                mediaJsonArray.put(tagDatabase.notificationChannels[i]!!.channelId, tagDatabase.notificationChannels[i]!!.notificationCount)
                                                count.toString()
                                            }

                                        }catch (e: Exception){

                                        }
                                        // The clear happens inside the task, after the counts are
                                        // saved and before the new offices are synced.
                                        TagDatabase(context).clearNotificationChannels()

                                        for (i in 0 until data.length()) {
                                            val jsonObject = data.getJSONObject(i)
                                            val cv = AppHelper.getJsonArraySafe(jsonObject,"channels")

                                            // A fresh list for each office, so each
                                            // NotificationOffice holds only its own channels.
                                            val popMessage: ArrayList<NotificationChannel> = ArrayList()
                                            for(a in 0 until cv.length()){
                                                val channelJsonObject = cv.getJSONObject(a)
                                                cv.getJSONObject(a).toString()
                                                var pp= 0
                                                // A channel with no saved slot, a null slot or a
                                                // non-numeric value throws here and leaves pp at 0.
                                                try{
                                                    val disc =   mediaJsonArray.getString(channelJsonObject.getInt("channel_id"))
                                                     pp = Integer.parseInt(disc)
                                                }catch (e: Exception){
                                                    e.localizedMessage
                                                }
                                                // The server count is added to the saved one: a
                                                // saved 3 plus a notification_count of 2 stores 5
                                                // for that channel.
                                                val nCount = pp + channelJsonObject.getInt("notification_count")
                                                val channelModel = NotificationChannel(channelJsonObject.getInt("channel_id"),
                                                        channelJsonObject.getString("channel_name"), nCount, jsonObject.getInt("office_id"))
                                                popMessage.add(channelModel)
                                            }
                                            // A missing office_id, office_name or channel field
                                            // throws JSONException and ends the loop. Offices
                                            // built before that point are still synced.
                                            val notificationOffice = NotificationOffice(jsonObject.getInt("office_id"), jsonObject.getString("office_name"), popMessage)
                                            popMessage1?.add(notificationOffice)
                                        }

                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                        FirebaseCrashlytics.getInstance().recordException(e)
                                    }
                                    return null
                                }

                                /**
                                 * Runs on the main thread. syncOffices gets whatever offices
                                 * doInBackground built, and success is reported even if parsing
                                 * stopped early.
                                 */
                                override fun onPostExecute(result: Boolean?) {
                                    notificationChannel.syncOffices(popMessage1,context)
                                    responseHandler?.onResult(true, fetchPopScheduleMsgResponse)
                                }
                            }.execute()

                        }
                    } catch (e: Exception) {
                        // Errors raised outside the task report the Exception object itself as the
                        // response, while the outer catch passes on the raw response.
                        responseHandler?.onResult(false, e)
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                } catch (e: Exception) {
                    e.message
                    // Reached when the reply is not a JSONObject or the timestamp write fails; the
                    // caller gets the unchanged response with false.
                    responseHandler?.onResult(false, response)
                }
            } else {
                responseHandler?.onResult(false, response)

            }
        }
    }

    // Delete notifications on server.
    fun deleteNotifications(context: Context, offlineMode: Boolean, SuccessFlag: Int, channelName: String,
    responseHandler: ResultCallback
    ) {
        // Request setup matches fetchChannelList: the same listener wiring, retry policy, cache
        // setting and shared queue. Only the payload, endpoint, handler and failure texts differ.
        if (PrefsStore.getUserOfflinePreference(context)) {
            if (AppHelper.isInternetAvailable(context)) {
                try {
                    val sendFieldMessage = JSONObject()
                    // channelName goes into the payload together with the mode and flag values
                    // from the caller.
                    val payload = PayloadBuilder().buildJoinInfo(context, offlineMode,SuccessFlag,channelName)
                    val requestHandler = DeleteNotificationsHandler(context, responseHandler)
                    val mUrl = AppConfig.Endpoints.deleteNotificationEndpoint
                    try {
                        val stringRequest = AuthorizedRequest(
                                context,
                                1,
                                mUrl,
                                payload,
                                requestHandler,
                                1,
                                mUrl,
                                payload,
                                ResponseListener<JSONObject>(requestHandler),
                                ErrorListener(requestHandler)
                        )
                        val socketTimeout = 8000
                        val policy = DefaultRetryPolicy(socketTimeout, 2, 1.0f)
                        stringRequest.setRetryPolicy(policy)
                        val requestQueue = requestQueueFor(context)
                        stringRequest.setShouldCache(false)
                        requestQueue.add(stringRequest)
                    } catch (error: Exception) {
                        Analytics.logException(error)
                        requestHandler.onResult(false, "Failed, Exception")
                    }
                } catch (e: Exception) {
                    e.localizedMessage
                    responseHandler.onResult(false, "Failed Exception Occurred")
                }
            } else {
                responseHandler.onResult(false, "Failed no internet")
            }
        } else {
            responseHandler.onResult(false, "Failed not online")
        }
    }

    /**
     * Applies a deletion reply by removing each listed message from the local detail table, then
     * reports "complete". Every failure reports a fixed string, never the response.
     */
    class DeleteNotificationsHandler(
            private val context: Context,
            private val responseHandler: ResultCallback
    ) : ResultCallback {
        override fun onResult(isSuccessful: Boolean, response: Any?) {
            if (isSuccessful) {
                try {
                    val obj = response as JSONObject
                    val c = AppHelper.currentEpochSeconds()
                    val prefsUtil = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                    prefsUtil.edit().putString("INIT_DELETE_TIMESTAMP", c.toString()).commit()

                    // All ids are collected before any row is deleted, so a bad entry in
                    // deleted_msgs_id fails the call with nothing deleted.
                    val list: ArrayList<String> = ArrayList<String>()
                    val notificationsArray: JSONArray = AppHelper.getJsonArraySafe(obj, "deleted_msgs_id")
                    for (i in 0 until notificationsArray.length()) {
                        list.add(notificationsArray.getString(i))
                    }
                    list.toString()
                    val tagDatabase = TagDatabase(context)
                    // An empty id list deletes nothing and still reports "complete". Each id is
                    // its own delete on msg_id, and an id with no matching row removes nothing.
                    if(list.size > 0 ) {
                        for (i in 0 until list.size) {
                            val msg =list[i]
                            // Each delete stands alone with no enclosing transaction, so a failure
                            // partway leaves the earlier deletes in place.
                            tagDatabase.dbHelper.writableDatabase.delete("notification_detail_table", "msg_id=?", arrayOf<String>(msg))
                        }
                    }
                    responseHandler.onResult(true, "complete")
                } catch (e: Exception) {
                    e.message
                    responseHandler.onResult(false, "Failed Exception Occurred")
                }
            } else {
                responseHandler.onResult(false, "Failed not success")

            }
        }
    }

    // Sync notification details from server
    fun fetchNotificationDetails(context: Context, offlineMode: Boolean, SuccessFlag: Int, channelName: String,
                                 responseHandler: ResultCallback?
    ) {
        // Same guards, empty-string failures and request setup as fetchChannelList; replies go to
        // NotificationDetailsHandler.
        if (PrefsStore.getUserOfflinePreference(context)) {
            if (AppHelper.isInternetAvailable(context)) {
                val notificationChannelDetails: JSONObject
                try {
                    notificationChannelDetails = JSONObject()
                    // channelName is sent in the payload, but the handler takes channel names and
                    // ids from the reply.
                    val payload = PayloadBuilder().buildChannelSync(context, offlineMode, SuccessFlag, channelName)
                    val requestHandler = NotificationDetailsHandler(context, responseHandler)
                    val mUrlNotificationChannelDetails = AppConfig.Endpoints.notificationDetailsEndpoint
                    try {
                        val stringRequest = AuthorizedRequest(context,
                                1,
                                mUrlNotificationChannelDetails,
                                payload,
                                requestHandler,
                                1,
                                mUrlNotificationChannelDetails, payload, ResponseListener<JSONObject>(requestHandler), ErrorListener(requestHandler))
                        val socketTimeout = 8000
                        val policy = DefaultRetryPolicy(socketTimeout, 2, 1.0f)
                        stringRequest.setRetryPolicy(policy)
                        val requestQueue = requestQueueFor(context)
                        stringRequest.setShouldCache(false)
                        requestQueue.add(stringRequest)
                    } catch (error: Exception) {
                        Analytics.logException(error)
                        requestHandler.onResult(false, "Failed, Exception")
                    }
                } catch (e: Exception) {
                    e.localizedMessage
                    responseHandler?.onResult(false, "Failed Exception Occurred")
                }
            } else {
                responseHandler!!.onResult(false, "")
            }
        } else {
            responseHandler!!.onResult(false, "")
        }
    }

    /**
     * Stores message details from the reply, one channel entry at a time. The caller's callback
     * can fire more than once: once for an empty notification array, otherwise once for each
     * channel entry. For example, three channels where one has no messages give three success
     * calls: the empty one during the loop and the others after their tasks finish.
     */
    class NotificationDetailsHandler(
            private val context: Context,
            private val responseHandler: ResultCallback?
    ) : ResultCallback {

        override fun onResult(isSuccessful: Boolean, response: Any?) {
            if (isSuccessful) {
                try {
                    val fetchPopScheduleMsgResponse = response as JSONObject
                    val prefsUtil = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                    val currentTimeStamp = AppHelper.currentEpochSeconds().toString()
                    prefsUtil.edit().putString("INIT_SYNCNOTIFICATIONDETAILS_TIMESTAMP", currentTimeStamp).commit()
                    val popMessage1: ArrayList<NotificationDetail?>? = ArrayList()
                    val notificationDetail: NotificationDetail = NotificationDetail()

                    try {
                        var channelName = ""
                        var channelId = 0

                        val notificationDetails = AppHelper.getJsonArraySafe(fetchPopScheduleMsgResponse, "notification")
                        if(notificationDetails.length() == 0){
                            responseHandler?.onResult(true, fetchPopScheduleMsgResponse)
                        }
                        else {
                            for (i in 0 until notificationDetails.length()) {
                                val notificationJsonObject = notificationDetails.getJSONObject(i)
                                channelName = notificationJsonObject.optString("channel_name")
                                // optString and optInt return "" and 0 for missing fields, so
                                // messages are still stored under those defaults.
                                channelId= notificationJsonObject.optInt("channel_id")
                                val messages = AppHelper.getJsonArraySafe(notificationJsonObject,"messages")
                                if (messages != null) {
                                    if (messages.length() == 0) {
                                        responseHandler?.onResult(true, fetchPopScheduleMsgResponse)

                                    } else {
                                        // The task runs later, so it keeps this channel's values
                                        val messagesChannelId = channelId
                                        val messagesChannelName = channelName
                                        val channelDetails: ArrayList<NotificationDetail?> = ArrayList()
                                        // One task for each channel that has messages; each builds
                                        // that channel's entries off the main thread.
                                        object : AsyncTask<Void?, Void?, Boolean?>() {
                                            override fun doInBackground(vararg p0: Void?): Boolean? {
                                                try {
                                                    for (j in 0 until messages.length()) {
                                                        val jsonObject = messages.getJSONObject(j)
                                                        // Each message needs title, body, timestamp,
                                                        // filename, file and msg_id. A missing field throws
                                                        // JSONException and ends this channel's loop, and
                                                        // the entries built before it are kept.
                                                        val messageDetail = NotificationDetail(
                                                                messagesChannelId,
                                                                messagesChannelName,
                                                                jsonObject.getString("title"),
                                                                jsonObject.getString("body"),
                                                                jsonObject.getString("timestamp"),
                                                                jsonObject.getString("filename"),
                                                                jsonObject.getString("file"),
                                                                jsonObject.getString("msg_id")
                                                        )
                                                        // Entries go to this task's own list and are merged
                                                        // into popMessage1 on the main thread, so a later
                                                        // syncDetails call also receives entries added by
                                                        // earlier channels.
                                                        channelDetails.add(messageDetail)
                                                    }
                                                } catch (e: JSONException) {
                                                    e.printStackTrace()
                                                    FirebaseCrashlytics.getInstance().recordException(e)
                                                }
                                                return null
                                            }

                                            // Runs on the main thread and reports success even if
                                            // this channel's parsing stopped early.
                                            override fun onPostExecute(result: Boolean?) {
                                                popMessage1?.addAll(channelDetails)
                                                notificationDetail.syncDetails(popMessage1, context)
                                                responseHandler?.onResult(true, fetchPopScheduleMsgResponse)
                                            }
                                        }.execute()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // An exception in the loop, such as a non-object entry in the notification
                        // array, stops the loop and reports the Exception. Tasks already started
                        // for earlier channels still run and report success later.
                        responseHandler?.onResult(false, e)
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                } catch (e: Exception) {
                    e.message
                    responseHandler?.onResult(false, response)
                }
            } else {
                responseHandler?.onResult(false, response)

            }
        }
    }

    /**
     * Sends notificationCode to the join endpoint, with the same guards, retry policy and queue as
     * deleteNotifications. On success the caller receives the reply's channel_id as an Int.
     */
    fun joinChannel(context: Context, notificationCode: String,responseHandler: ResultCallback ) {
        if (PrefsStore.getUserOfflinePreference(context)) {
            if (AppHelper.isInternetAvailable(context)) {
                try {
                    val sendFieldMessage = JSONObject()
                    val payload = PayloadBuilder().buildNotificationInfo(context, notificationCode)
                    val requestHandler = JoinChannelHandler(responseHandler)
                    val mUrl = AppConfig.Endpoints.joinNotificationChannelEndpoint
                    try {
                        val stringRequest = AuthorizedRequest(context, 1, mUrl, payload, requestHandler!!, 1, mUrl, payload, ResponseListener<JSONObject>(requestHandler), ErrorListener(requestHandler))
                        val socketTimeout = 8000
                        val policy = DefaultRetryPolicy(socketTimeout, 2, 1.0f)
                        stringRequest.setRetryPolicy(policy)
                        val requestQueue = requestQueueFor(context)
                        stringRequest.setShouldCache(false)
                        requestQueue.add(stringRequest)
                    } catch (error: Exception) {
                        Analytics.logException(error)
                        requestHandler.onResult(false, "Failed, Exception")
                    }
                } catch (e: Exception) {
                    e.localizedMessage
                    responseHandler.onResult(false, "Failed Exception Occurred")
                }
            } else {
                responseHandler.onResult(false, "Failed no internet")
            }
        } else {
            responseHandler.onResult(false, "Failed not online")
        }
    }

    /**
     * Only reads channel_id from the reply. Unlike the other handlers, it writes no timestamp and
     * no database rows.
     */
    class JoinChannelHandler(
            private val responseHandler: ResultCallback
    ) : ResultCallback {
        override fun onResult(isSuccessful: Boolean, response: Any?) {
            if (isSuccessful) {
                try {
                    // Success delivers an Int from AppHelper.getIntOrZero, unlike the strings or JSON
                    // the other handlers pass. Failures here deliver strings.
                    responseHandler.onResult(true, AppHelper.getIntOrZero(response as JSONObject, "channel_id"))
                } catch (e: Exception) {
                    // A null or non-JSON response on a successful request ends up here.
                    e.message
                    responseHandler.onResult(false, "Failed Exception Occurred")
                }
            } else {
                responseHandler.onResult(false, "Failed not success")

            }
        }
    }

}

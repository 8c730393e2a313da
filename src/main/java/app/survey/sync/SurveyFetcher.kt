/*
 * Pulls survey and audit question sets, removal updates, the office list and patrol saves. Every
 * method first needs the offline preference and connectivity, else answers false with an empty
 * string; most then wrap a listener in a POST request built from a PayloadBuilder payload and add
 * it to one queue shared by all instances. The two question-set fetches page through results by
 * calling themselves again from their listeners, and both read and write currentOffset, so running
 * a survey and an audit fetch at once on one instance would mix their offsets. Parsed rows are
 * saved through model objects whose callbacks ignore the outcome.
 */
package app.survey.sync

import android.content.Context
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import app.analytics.Analytics
import app.api.MediaUploader
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.config.AppConfig
import app.media.AppHelper as Utils
import app.remote.AuthorizedJsonRequest
import app.remote.PagedListRequest
import app.remote.PayloadBuilder
import app.remote.ServiceErrorHandler
import app.remote.ServiceErrorListener
import app.remote.ServiceResponseCallback
import app.remote.ServiceResponseListener
import app.survey.model.TagItem
import app.survey.model2.AuditQuestion
import app.survey.model2.PatrolDetail
import app.survey.model2.QnaOffice
import app.survey.model2.SurveyQuestion
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import io.mytag.mytagio.surveyModels.AssociatedTags
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Each instance has its own currentOffset; only the request queue in the companion is shared
 * across instances.
 */
class SurveyFetcher : AppCompatActivity() {

    /**
     * Offset of the next page, sent with each paged request. The survey and audit fetches share
     * it, and it is set back to "0" when paging ends or fails, so a later sync on the same
     * instance starts at the first page.
     */
    var currentOffset: String = "0"
    /**
     * Page size kept as text and parsed with toInt wherever the paging math needs it, so it must
     * stay a valid integer.
     */
    val pageSize: String = "50"

    companion object {
        /**
         * One request queue reused by the fetches of every instance, created on first use.
         */
        private var sharedQueue: RequestQueue? = null

        /**
         * Synchronized so concurrent first callers cannot each build a queue; the application
         * context is used so the long-lived queue holds no short-lived caller context such as an
         * activity.
         */
        @Synchronized
        private fun sharedRequestQueue(context: Context): RequestQueue =
            sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }
    }

    /**
     * Fetches one page of survey question sets, downloads missing question images, and stores the
     * sets and their tags. It then requests the next page if the total count says more remain.
     * responseHandler gets "complete" once, after the last page, or false on failure.
     */
    fun fetchLatestSurveyQuestionSet(
        context: Context,
        militaryUnitId: Int,
        isFirstTimePatrol: Boolean,
        lastSyncedTime: String,
        responseHandler: ResultCallback
    ) {
        // Both must be true; otherwise responseHandler gets false with an empty string and no
        // request is built. The other fetches open with the same check.
        if (!PrefsStore.getUserOfflinePreference(context) || !Utils.isInternetAvailable(context)) {
            responseHandler.onResult(false, "")
            return
        }

        // Exceptions outside the inner request block, such as from buildSyncPayload, land in the
        // empty catch at the end, so responseHandler is not called at all.
        try {
            var requestData = JSONObject()
            requestData = PayloadBuilder().buildSyncPayload(context, militaryUnitId, isFirstTimePatrol, lastSyncedTime)

            // Runs once per page response. A failure, an empty page, the last page or a parse
            // error each reset currentOffset to "0" and call responseHandler once; only the
            // more-pages case returns without calling it, leaving that to the next page's
            // listener.
            val listener = object : ResultCallback {
                override fun onResult(success: Boolean, result: Any) {
                    // A failed request is reported to responseHandler and ends paging.
                    if (!success) {
                        currentOffset = "0"
                        responseHandler.onResult(false, result)
                        return
                    }
                    try {
                        val response = result as JSONObject
                        val questions = ArrayList<SurveyQuestion>()
                        val tags = ArrayList<AssociatedTags>()
                        // Empty instance used only as the receiver of the save calls.
                        val questionObj = SurveyQuestion()

                        // optInt gives 0 when totalCount is missing or not a number, which the
                        // paging test below treats as a single page.
                        val plan_id = response.optInt("totalCount")
                        val jsonSurveyArray = Utils.getJsonArraySafe(response, "survey")
                        // An empty page ends paging even if totalCount says more remain.
                        if (jsonSurveyArray.length() == 0) {
                            currentOffset = "0"
                            responseHandler.onResult(true, "complete")
                            return
                        }
                        for (i in 0 until jsonSurveyArray.length()) {

                            val surveyJsonObject = jsonSurveyArray.getJSONObject(i)
                            // Set id copied into every tag and question row built from this
                            // object.
                            val patrol_id = Utils.getIntOrZero(surveyJsonObject, "question_set_id")

                            val fields = Utils.getJsonArraySafe(surveyJsonObject, "fields")
                            for (surveyJsonObjectIndex in 0 until fields.length()) {
                                val fieldObj = fields.getJSONObject(surveyJsonObjectIndex)
                                val is_image_available =
                                    Utils.getStringOrEmpty(fieldObj, "is_image_available")
                                // Only the exact text "true" triggers a download, and only when
                                // surveyImageExists returns false for the question id;
                                // "/surveyImage" is passed where the audit fetch passes
                                // "/auditImage".
                                if (is_image_available == "true") {
                                    val imageUrl = Utils.getStringOrEmpty(fieldObj, "image")
                                    val questionId = Utils.getStringOrEmpty(fieldObj, "question_id")
                                    if (Utils().surveyImageExists(questionId) == false) {
                                        Utils().downloadSurveyImage(
                                            imageUrl,
                                            context,
                                            questionId,
                                            "/surveyImage"
                                        )
                                    }
                                }


                            }
                            // getJSONArray throws if associated_tags is missing or not an array,
                            // sending the page to the catch below, so nothing from this page is
                            // saved.
                            val question2 = surveyJsonObject.getJSONArray("associated_tags")
                            for (j in 0 until question2.length()) {
                                val associatedTagObj = question2.getJSONObject(j)
                                tags.add(
                                    AssociatedTags(
                                        Utils.getStringOrEmpty(associatedTagObj, "tag_id"),
                                        Utils.getStringOrEmpty(associatedTagObj, "stag_id"),
                                        Utils.getStringOrEmpty(associatedTagObj, "tag_note"),
                                        patrol_id,
                                        militaryUnitId
                                    )
                                )
                            }
                            // Each set is stored as JSON text that wraps this one object in a
                            // survey array with status 1, for example {"survey": [{...}],"status":
                            // 1 }, along with its question_set_title and two
                            // Utils.currentEpochSeconds() values.
                            questions.add(
                                SurveyQuestion(
                                    "", "",
                                    "{\"survey\": [" + surveyJsonObject.toString() + "]," +
                                            "\"status\": 1 }", 1,
                                    Utils.currentEpochSeconds(), Utils.currentEpochSeconds(),
                                    "", Utils.getStringOrEmpty(surveyJsonObject, "question_set_title"), patrol_id,
                                    militaryUnitId
                                )
                            )
                        }

                        // Saves run only after the whole page parsed; their callbacks ignore the
                        // outcome, so a failed save neither stops paging nor changes what
                        // responseHandler gets.
                        questionObj.saveSurveyQuestions(
                            questions,
                            context,
                            SurveyFetchCallback.SURVEY_LIST_CALLBACK
                        )
                        questionObj.saveAssociatedTags(
                            tags,
                            context,
                            SurveyFetchCallback.SURVEY_TAGS_CALLBACK
                        )

                        // With pageSize 50 and totalCount 120: offset 0 < 70, so the offset
                        // becomes 50 and page two is fetched; 50 < 70 gives offset 100 and page
                        // three; 100 is not < 70, so the offset resets and "complete" is sent. A
                        // totalCount below 50 goes straight to the reset.
                        if (plan_id < pageSize.toInt()) {
                            // Everything fits on one page
                        } else if (currentOffset.toInt() < plan_id - pageSize.toInt()) {
                            // The sum is stored by the also block and again by the assignment;
                            // both write the same value, for example 0 + 50 gives "50".
                            currentOffset =
                                (currentOffset.toInt() + pageSize.toInt()).toString().also {
                                    currentOffset = it
                                }
                            // The offset must be advanced first, because the request reads it when
                            // it is built. Results of the remaining pages go to responseHandler.
                            fetchLatestSurveyQuestionSet(
                                context,
                                militaryUnitId,
                                isFirstTimePatrol,
                                lastSyncedTime,
                                responseHandler
                            )
                            return
                        }
                        // Reached after the last page; the offset is set back for the next sync.
                        currentOffset = "0"
                        responseHandler.onResult(true, "complete")
                    } catch (e: Exception) {
                        // A malformed response ends paging and is reported as failure
                        currentOffset = "0"
                        responseHandler.onResult(false, "")
                    }

                }
            }

            val endpoint = AppConfig.Endpoints.surveyFetchQuestionsEndpoint
            try {
                // currentOffset is passed as a String value, so later changes to the field do not
                // affect a request already built.
                var jsonObj = PagedListRequest(
                    currentOffset,
                    context,
                    Request.Method.POST,
                    endpoint,
                    requestData,
                    listener,
                    Request.Method.POST,
                    endpoint,
                    requestData, ServiceResponseListener<JSONObject>(listener), ServiceErrorHandler(listener)
                )
                // Volley retry policy: 8000 ms first timeout, up to 2 retries, each retry
                // lengthening the timeout by the default backoff multiplier.
                jsonObj.setRetryPolicy(
                    DefaultRetryPolicy(
                        8000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    )
                )
                val requestQueue = sharedRequestQueue(context)
                // Caching is off so every page comes from the server rather than a stored reply.
                jsonObj.setShouldCache(false)
                requestQueue.add(jsonObj)
            } catch (e: Exception) {
                // The listener reports a failure here to responseHandler.
                listener.onResult(false, "Failed, Exception")
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Audit version of fetchLatestSurveyQuestionSet: reads the audit array, keeps
     * total_score_percentage per set, uses audit models and passes "/auditImage" to the image
     * download. Paging differs: later pages are requested with isFirstTimePatrol set to true and
     * AUDIT_RETRY_CALLBACK as their handler, and this listener still reports "complete" after
     * queuing them, so responseHandler hears once, after the first page, while later pages report
     * to a callback that ignores them.
     */
    fun fetchLatestAuditQuestionSet(
        context: Context,
        militaryUnitId: Int,
        isFirstTimePatrol: Boolean,
        lastSyncedTime: String,
        responseHandler: ResultCallback
    ) {
        if (!PrefsStore.getUserOfflinePreference(context) || !Utils.isInternetAvailable(context)) {
            responseHandler.onResult(false, "")
            return
        }

        // As in the survey fetch, an exception from buildAuditPayload or the listener setup is
        // swallowed below and responseHandler is not called.
        try {
            var requestData = JSONObject()
            requestData = PayloadBuilder().buildAuditPayload(
                context,
                militaryUnitId,
                isFirstTimePatrol,
                lastSyncedTime
            )


            val listener = object : ResultCallback {
                override fun onResult(success: Boolean, result: Any) {
                    // A failed page resets the offset; for pages after the first, responseHandler
                    // is AUDIT_RETRY_CALLBACK, so the failure is ignored.
                    if (!success) {
                        currentOffset = "0"
                        responseHandler.onResult(false, result)
                        return
                    }
                    try {
                        val response = result as JSONObject
                        val questions = ArrayList<AuditQuestion>()
                        val tags = ArrayList<TagItem>()
                        val questionObj = AuditQuestion()

                        // A missing or non-numeric totalCount reads as 0, so this page is treated
                        // as the only one.
                        val plan_id = response.optInt("totalCount")
                        val jsonAuditArray = Utils.getJsonArraySafe(response, "audit")
                        if (jsonAuditArray.length() == 0) {
                            currentOffset = "0"
                            responseHandler.onResult(true, "complete")
                            return
                        }
                        for (i in 0 until jsonAuditArray.length()) {

                            val surveyJsonObject = jsonAuditArray.getJSONObject(i)
                            val patrol_id = Utils.getIntOrZero(surveyJsonObject, "question_set_id")
                            // Kept as text and stored with this set's question row.
                            val total_score_percentage = Utils.getStringOrEmpty(surveyJsonObject, "total_score_percentage")

                            val fields = Utils.getJsonArraySafe(surveyJsonObject, "fields")
                            for (surveyJsonObjectIndex in 0 until fields.length()) {
                                val fieldObj = fields.getJSONObject(surveyJsonObjectIndex)
                                val is_image_available =
                                    Utils.getStringOrEmpty(fieldObj, "is_image_available")
                                if (is_image_available == "true") {
                                    val imageUrl = Utils.getStringOrEmpty(fieldObj, "image")
                                    val questionId = Utils.getStringOrEmpty(fieldObj, "question_id")
                                    if (Utils().surveyImageExists(questionId) == false) {
                                        Utils().downloadSurveyImage(
                                            imageUrl,
                                            context,
                                            questionId,
                                            "/auditImage"
                                        )
                                    }
                                }



                            }
                            // Throws if associated_tags is missing or not an array, which fails
                            // the whole page before anything is saved.
                            val question2 = surveyJsonObject.getJSONArray("associated_tags")
                            for (j in 0 until question2.length()) {
                                val associatedTagObj = question2.getJSONObject(j)
                                tags.add(
                                    TagItem(
                                        Utils.getStringOrEmpty(associatedTagObj, "tag_id"),
                                        Utils.getStringOrEmpty(associatedTagObj, "stag_id"),
                                        Utils.getStringOrEmpty(associatedTagObj, "tag_note"),
                                        patrol_id,
                                        militaryUnitId
                                    )
                                )

                            }
                            // Same wrapped JSON text as the survey rows, with
                            // total_score_percentage passed just before militaryUnitId.
                            questions.add(
                                AuditQuestion(
                                    "","","{\"survey\": [" + surveyJsonObject.toString() + "]," +
                                            "\"status\": 1 }",1, Utils.currentEpochSeconds(),
                                    Utils.currentEpochSeconds(), "",
                                    Utils.getStringOrEmpty(surveyJsonObject, "question_set_title"), patrol_id,
                                    total_score_percentage, militaryUnitId
                                )
                            )
                        }

                        questionObj.saveAuditQuestions(
                            questions,
                            context,
                            AuditFetchCallback.AUDIT_LIST_CALLBACK
                        )
                        questionObj.saveAuditTags(
                            tags,
                            context,
                            AuditFetchCallback.AUDIT_TAGS_CALLBACK
                        )

                        // With totalCount 75: offset 0 < 25, so the offset becomes 50, page two is
                        // requested and this listener still reports "complete"; page two's
                        // listener sees 50 not < 25, resets the offset and reports to
                        // AUDIT_RETRY_CALLBACK.
                        if (plan_id < pageSize.toInt()) {
                            // Everything fits on one page
                        } else if (currentOffset.toInt() < plan_id - pageSize.toInt()) {
                            currentOffset =
                                (currentOffset.toInt() + pageSize.toInt()).toString().also {
                                    currentOffset = it
                                }
                            fetchLatestAuditQuestionSet(
                                context,
                                militaryUnitId,
                                true,
                                lastSyncedTime,
                                AuditFetchCallback.AUDIT_RETRY_CALLBACK
                            )
                        } else {
                            currentOffset = "0"
                        }
                        // Runs for every parsed page, including one that has just queued the next
                        // page.
                        responseHandler.onResult(true, "complete")
                    } catch (e: Exception) {
                        // A malformed response ends paging and is reported as failure
                        currentOffset = "0"
                        responseHandler.onResult(false, "")
                    }

                }
            }

            val endpoint = AppConfig.Endpoints.auditFetchQuestionsEndpoint
            try {
                var jsonObj = PagedListRequest(
                    currentOffset,
                    context,
                    Request.Method.POST,
                    endpoint,
                    requestData,
                    listener,
                    Request.Method.POST,
                    endpoint,
                    requestData, ServiceResponseListener<JSONObject>(listener), ServiceErrorHandler(listener)
                )

                jsonObj.setRetryPolicy(
                    DefaultRetryPolicy(
                        8000,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    )
                )
                val requestQueue = sharedRequestQueue(context)
                jsonObj.setShouldCache(false)
                requestQueue.add(jsonObj)
            } catch (e: Exception) {
                // Construction or queueing errors reach the listener as a failure, which resets
                // the offset.
                listener.onResult(false, "Failed, Exception")
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Fetches what was removed or changed since lastSyncedTime (associated tags, question sets)
     * and hands the reply to SurveyUpdatesApplier, which deletes those rows and then reports
     * "complete" to responseHandler. A failed request reports nothing.
     */
    fun fetchFollowUps(
        context: Context,
        officeId: Int,
        isFullSync: Boolean,
        lastSyncedTime: String,
        responseHandler: ResultCallback
    ) {
        if (!PrefsStore.getUserOfflinePreference(context) || !Utils.isInternetAvailable(context)) {
            responseHandler.onResult(false, "")
            return
        }
        // Ref.ObjectRef is Kotlin's mutable holder; the handler gets the holder, while the request
        // gets the payload object stored in it.
        val requestData = Ref.ObjectRef<JSONObject>()
        requestData.element = PayloadBuilder().buildSyncPayload(context, officeId, isFullSync, lastSyncedTime)
        val handler = SurveyUpdatesApplier(this, requestData, context, officeId, responseHandler)
        val endpoint = AppConfig.Endpoints.surveyFetchUpdatesEndpoint
        try {
            val request = AuthorizedJsonRequest(
                context, Request.Method.POST, endpoint, requestData.element, handler,
                Request.Method.POST, endpoint, requestData.element,
                ServiceResponseListener<JSONObject>(handler), ServiceErrorListener(handler)
            )
            // Same 8000 ms, 2-retry policy and no caching as the paged fetches.
            request.setRetryPolicy(DefaultRetryPolicy(8000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            request.setShouldCache(false)
            sharedRequestQueue(context).add(request)
        } catch (e: Exception) {
            // Construction or queueing errors are handed to the handler as a failed result.
            handler.onResult(false, "Failed, Exception")
        }
    }

    /**
     * Audit counterpart of fetchFollowUps: what was removed or changed since lastSyncedTime goes to
     * AuditUpdatesCallback, which deletes those rows and then reports "complete" to
     * responseHandler. A failed request reports nothing.
     */
    fun loadAuditTags(
        context: Context,
        officeId: Int,
        isFullSync: Boolean,
        lastSyncedTime: String,
        responseHandler: ResultCallback
    ) {
        if (!PrefsStore.getUserOfflinePreference(context) || !Utils.isInternetAvailable(context)) {
            responseHandler.onResult(false, "")
            return
        }
        val requestData = Ref.ObjectRef<JSONObject>()
        // Uses the audit payload; AuditUpdatesCallback takes no officeId, so the id only shapes
        // this payload.
        requestData.element = PayloadBuilder().buildAuditPayload(context, officeId, isFullSync, lastSyncedTime)
        val handler = AuditUpdatesCallback(this, requestData, context, responseHandler)
        val endpoint = AppConfig.Endpoints.auditFetchUpdatesEndpoint
        try {
            val request = AuthorizedJsonRequest(
                context, Request.Method.POST, endpoint, requestData.element, handler,
                Request.Method.POST, endpoint, requestData.element,
                ServiceResponseListener<JSONObject>(handler), ServiceErrorListener(handler)
            )
            request.setRetryPolicy(DefaultRetryPolicy(8000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            request.setShouldCache(false)
            sharedRequestQueue(context).add(request)
        } catch (e: Exception) {
            // AuditUpdatesCallback passes this failure on to responseHandler as false with the
            // same message.
            handler.onResult(false, "Failed, Exception")
        }
    }

    /**
     * Requests the office list, stores it through syncQnaOffices and reports "complete" to
     * responseHandler; an empty list or a malformed reply reports false.
     */
    fun fetchOfficeDetails(context: Context, responseHandler: ResultCallback) {
        if (!PrefsStore.getUserOfflinePreference(context) || !Utils.isInternetAvailable(context)) {
            responseHandler.onResult(false, "")
            return
        }
        // Exceptions outside the request block, such as from PayloadBuilder's constructor, are
        // swallowed below.
        try {
            val builder = PayloadBuilder()

            val payload = JSONObject()
            try {
                // ANDROID_ID is read from the platform's secure settings and put under
                // builder.deviceIdKey; if this throws, the payload is sent empty.
                val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                payload.put(builder.deviceIdKey, androidId)
            } catch (ex: Exception) {
                // The request is sent without the device id
            }

            val listener = object : ResultCallback {
                override fun onResult(success: Boolean, result: Any) {
                    // A failed request is dropped here, so responseHandler is never called on that
                    // path.
                    if (!success) {
                        return
                    }
                    try {
                        val response = result as JSONObject

                        val offices = ArrayList<QnaOffice>()
                        val offObj = QnaOffice()

                        val officeListJsonArray = Utils.getJsonArraySafe(response, "office_list")

                        if (officeListJsonArray.length() > 0) {
                            for (officeIndex in 0 until officeListJsonArray.length()) {
                                val officeObj = officeListJsonArray.getJSONObject(officeIndex)
                                // Each office row gets its id and name, 0 and the value of
                                // getEpochSecondsBoxed.
                                val militaryUnitId = Utils.getIntOrZero(officeObj, "office_id")
                                val militaryUnitName = Utils.getStringOrEmpty(officeObj, "office_name")
                                offices.add(QnaOffice(militaryUnitId, militaryUnitName, 0, Utils.getEpochSecondsBoxed()))
                            }

                            if (offices.size > 0) {
                                // The save's outcome is ignored; "complete" is sent right after
                                // this call regardless.
                                offObj.syncQnaOffices(offices, context, OfficeFetchCallback.NO_OP_CALLBACK)
                            }
                            responseHandler.onResult(true, "complete")
                            return
                        } else {
                            // An empty office_list counts as failure.
                            responseHandler.onResult(false, "")
                            return
                        }
                    } catch (e: Exception) {
                        // A malformed response is reported as failure
                        responseHandler.onResult(false, "")
                    }
                }
            }

            val endpoint = AppConfig.Endpoints.officeDetailsEndpoint
            try {
                var jsonObj: AuthorizedJsonRequest
                jsonObj = AuthorizedJsonRequest(
                    context,
                    Request.Method.POST, endpoint, payload,
                    listener,
                    Request.Method.POST, endpoint, payload, ServiceResponseCallback<JSONObject>(listener), ServiceErrorListener(listener)
                )
                jsonObj.setRetryPolicy(DefaultRetryPolicy(8000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

                val requestQueue = sharedRequestQueue(context)
                jsonObj.setShouldCache(false)
                // Adding request to request queue
                requestQueue.add(jsonObj)
            } catch (ex: Exception) {
                // Errors building or queueing the request are logged before the listener sees the
                // failure, which it then drops.
                Analytics.logException(ex)
                listener.onResult(false, "Failed, Exception")
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Sends a patrol record built by buildSavePatrolPayload through MediaUploader;
     * ForwardingCallback relays the reply to callback.
     */
    fun savePatrolDetails(savePatrolDetail: PatrolDetail, context: Context, callback: ResultCallback?) {
        // callback must be non-null on this path, since !! throws NullPointerException for null.
        if (!PrefsStore.getUserOfflinePreference(context) || !Utils.isInternetAvailable(context)) {
            callback!!.onResult(false, "")
            return
        }
        // Built outside the try, so an exception from its constructor propagates to the caller.
        val uploader = MediaUploader(context)
        // Errors while building or sending the payload hit the empty catch below and never reach
        // callback.
        try {
            val builder = PayloadBuilder()

            val payload = builder.buildSavePatrolPayload(context, savePatrolDetail)

            val endpoint = AppConfig.Endpoints.savePatrolDetailsEndpoint
            // callback may be null here; ForwardingCallback then reports nothing.
            uploader.sendJsonRequest(Request.Method.POST, endpoint, payload, ForwardingCallback(callback))
        } catch (ex: Exception) {
        }

    }
}

/*
 * Fetches a page of scheduled tags from the server and turns each entry into a PotTag with a
 * computed status. The batch is saved through PotTag.updateSyncStatus. Work starts only when
 * PrefsStore.getUserOfflinePreference returns true and internet is available; otherwise the
 * handler gets false and an empty string. offset holds the paging position on the instance. When
 * pages remain, the same instance moves offset on by pageSize and calls fetchPots again with
 * NoOpCallback.SILENT_RETRY, while the first handler is told "complete" at once. computeStatus
 * writes currentDate, nextRunDate and status onto the scheduler it is given.
 */
package app.server

import android.content.Context
import app.api.PrefsStore
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.network.PayloadBuilder
import app.network.ServiceRequester
import app.pot.model.PotTag
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class PotScheduler{

    var nextRunDate: Date? = null
    var currentDate: Date? = null
    /**
     * status keeps the last value computeStatus set (0 before any call). An empty nextrun returns
     * it unchanged, so an item can take the previous item's status.
     */
    var status = 0
    /**
     * offset is only ever increased, never reset. A later fetchPots call on the same instance
     * resumes where paging stopped.
     */
    var offset = "0"
    val pageSize: String = 50.toString()
    var timeZone = ""


    /**
     * skipAssigned and tagType go into the request payload. Follow-up page calls always pass true
     * and "POT".
     */
    fun fetchPots(context: Context, skipAssigned:Boolean, tagType: String, responseHandler: ResultCallback) {
        if(PrefsStore.getUserOfflinePreference(context) && app.media.AppHelper.isInternetAvailable(context)){
            val requester = ServiceRequester()

            try {
                val response = JSONObject()
                requester.fetchFullTagSchedule(PayloadBuilder().buildTypeInfo(context, skipAssigned, tagType),
                    offset,
                    context,
                    object : ResultCallback {
                        override fun onResult(result: Boolean ,r: Any?) {
                            try {
                                if (result) {
                                    val t = r as JSONObject




                                    val pots: ArrayList<PotTag> = ArrayList()
                                    val pot = PotTag()
                                    // optInt yields 0 when totalCount is absent, which ends paging
                                    // after this page.
                                    val totalTagSize = t.optInt("totalCount")

                                    val tagObject = app.media.AppHelper.getJsonArraySafe(t, "tag_full_schedule")
                                    // An empty page saves nothing and reports "complete".
                                    if (tagObject.length() == 0) {
                                        responseHandler.onResult(true, "complete")
                                        return
                                    }

                                    // A missing key, a non-numeric created_date or a bad nextrun
                                    // throws into the catch below, and responseHandler then gets
                                    // false with the exception message.
                                    for (i in 0 until tagObject.length()) {
                                        val obj = tagObject.getJSONObject(i)
                                        val createdDate = obj.getString("created_date")

                                        // An empty created_date keeps 0. Any other value must
                                        // parse as an Int.
                                        var createdDateValue = 0
                                        if (createdDate != "") {
                                            createdDateValue = createdDate.toInt()
                                        }


                                        val type  = obj.getString("type")

                                        // "tag" gives 0 and "virtualreference" gives 1. Any other
                                        // type also stays 0.
                                        var typeValue = 0
                                    when (type) {
                                        "tag" -> {
                                            typeValue = 0
                                        }
                                        "virtualreference" -> {
                                            typeValue = 1
                                        }
                                    }


                                        // The office time zone is read again for each item, before
                                        // computeStatus uses it to format that item's next run.
                                        this@PotScheduler.timeZone = PrefsStore.getOfficeTimestamp(context)

                                      computeStatus(
                                          this@PotScheduler,
                                          obj.getString("nextrun"),
                                          obj.optInt("tolerance"),
                                          "audit"
                                      ).toString()


                                        var dayTill = 0


                                        // Entries without created_date get 0 days till run,
                                        // tolerance 0 and the fixed status 1000000. The others
                                        // take daysTillRun and tolerance as required ints plus a
                                        // computed status.
                                        val item = if (createdDate == "") {
                                            PotTag(
                                                obj.getString("tag_item_notes"),
                                                obj.getString("property_name"),
                                                obj.getString("nextrun"),
                                                dayTill,
                                                createdDateValue,
                                                obj.getString("mytagid"),
                                                obj.getString("loadUrlInWebWindow"),
                                                obj.getString("task_type"),
                                                0,
                                               obj.getString("tolerance_date"),
                                                1000000,
                                                "false",
                                                typeValue,
                                                obj.getString("isSchedule"),
                                                "",
                                                obj.getString("close_outside_of_schedule")
                                            )

                                        } else {
                                            PotTag(
                                                obj.getString("tag_item_notes"),
                                                obj.getString("property_name"),
                                                obj.getString("nextrun"),
                                                obj.getInt("daysTillRun"),
                                                createdDateValue,
                                                obj.getString("mytagid"),
                                                obj.getString("loadUrlInWebWindow"),
                                                obj.getString("task_type"),
                                                obj.getInt("tolerance"),
                                               obj.getString("tolerance_date"),
                                                computeStatus(
                                                    this@PotScheduler,
                                                    obj.getString("nextrun"),
                                                    obj.optInt("tolerance"),
                                                    "audit"
                                                ),
                                                "false", typeValue,
                                                obj.getString("isSchedule"),
                                                "",
                                                obj.getString("close_outside_of_schedule")
                                            )
                                        }


                                        pots.add(item)




                                        pots.toString()
                                    }

                                    // The whole page is saved in one call, with a fresh PotTag as
                                    // receiver. The save outcome goes to SILENT and is dropped.
                                    pot.updateSyncStatus(pots, context, NoOpCallback.SILENT)

                                    // With pageSize 50 and totalCount 120: offset 0 < 70 moves to
                                    // 50, 50 < 70 moves to 100, and 100 stops. That fetches pages
                                    // at 0, 50 and 100. A totalCount under 50 fetches one page
                                    // only.
                                    if (totalTagSize.toInt() < pageSize.toInt()) {


                                    } else if (offset.toInt() < (totalTagSize.toInt() - pageSize.toInt())) {
                                        this@PotScheduler.offset = (offset.toInt() + pageSize.toInt()).toString()

                                        offset.toString()
                                        // The follow-up call checks the preference and
                                        // connectivity again, and its own outcome is discarded.
                                        fetchPots(context,true,"POT",NoOpCallback.SILENT_RETRY)

                                    }

                                    // The handler hears "complete" after this page, even while
                                    // later pages are still loading.
                                    responseHandler.onResult(true, "complete")
                                    return
                                }
                                // A false result passes the server's response object on as it is.
                                responseHandler.onResult(false, r)
                            } catch (e: Exception) {
                                e.message
                                // Any exception while building items, including a non-numeric
                                // nextrun or created_date, reaches the handler as false with its
                                // message.
                                responseHandler.onResult(false, e.message)
                            }
                        }
                    })
            } catch (e: Exception) {
                // An exception thrown while sending the request ends here, and the handler is not
                // called.
                e.localizedMessage
            }
        }else {
            responseHandler.onResult(false, "")
        }
    }

    // Callbacks that ignore the result they are given.
    class NoOpCallback(callback: Int) :
        ResultCallback {
        private val lCallBack: Int = callback
        override fun onResult(r: Boolean, response: Any?) {
            // Only codes 0 and 1, the SILENT and SILENT_RETRY instances, are accepted. Any other
            // code makes onResult throw NullPointerException.
            when (lCallBack) {
                0 -> {
                }
                1 -> {
                }
                else -> throw NullPointerException()
            }
        }

        companion object {
            val SILENT:NoOpCallback = NoOpCallback(0)
            val SILENT_RETRY:NoOpCallback = NoOpCallback(1)
        }
    }




    companion object {
        // Whole days until the next run decide the status: 1 past, 2 today, 3 within tolerance, 4 beyond it.
        @JvmStatic
        fun computeStatus(scheduler: PotScheduler, lastRunDateStr: String, tolerance: Int,function: String): Int {
            // An empty time string returns the stored status without touching either date.
            if (lastRunDateStr == "") {
                return scheduler.status
            }

            val str2 = "dd/MM/yyyy HH:mm:ss"
            // Now is formatted to the pattern and parsed back into currentDate, which drops
            // milliseconds. The parse uses the device's default time zone.
            var current_date = AppHelper.currentEpochSeconds()

           var convertedDate = AppHelper.formatEpochSeconds(current_date, str2)
            val simpleDateFormat = SimpleDateFormat(str2)
            try{
                scheduler.currentDate = simpleDateFormat.parse(convertedDate)
                var date_time = simpleDateFormat.format(scheduler.currentDate)

                println(date_time)

                println(convertedDate)
            }catch (e: ParseException) {
                e.printStackTrace()
            }



            // The string must hold epoch seconds, or toLong throws. It is written as wall-clock
            // time in timeZone and read back in the default zone, so both dates are compared as
            // wall-clock readings.
            convertedDate = AppHelper.formatEpochSecondsInZone(lastRunDateStr.toLong(), str2, scheduler.timeZone)


            // If parsing fails, nextRunDate keeps its earlier value. On a fresh scheduler that
            // value is null and the !! below throws.
            try{
                scheduler.nextRunDate = simpleDateFormat.parse(convertedDate)
                var date_time = simpleDateFormat.format(scheduler.nextRunDate)

                println(date_time)

                println(convertedDate)
            }catch (e: ParseException) {
                e.printStackTrace()
            }

            // Integer division truncates toward zero. Next run 36 hours ahead gives 1, 20 hours
            // ahead or behind gives 0, and 30 hours behind gives -1.
            val diff = (scheduler.nextRunDate!!.time - (scheduler.currentDate)!!.time) / 86400000
            val dateNowVal = diff.toInt()

            println(dateNowVal)

            // With tolerance 3: a diff of 5 gives 4, 1 to 3 gives 3, 0 gives 2, and -1 gives 1.
            // With tolerance 0, any positive diff gives 4.
            when {
                dateNowVal > 0 -> when {
                    dateNowVal > tolerance -> scheduler.status = 4
                    else -> scheduler.status = 3
                }
                dateNowVal != 0 -> scheduler.status = 1
                else -> scheduler.status = 2
            }


            return scheduler.status
        }
    }

}

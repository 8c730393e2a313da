/*
 * Backs a RecyclerView of PotTag tasks. Each row shows a tag's note, address, next run date and a
 * days-left badge, with buttons that open an incident report or a sign-off flow; a row whose
 * mytagId is null becomes a loading placeholder. Two lists drive it: allItems is the source, and
 * displayedItems is what getItemCount and every bind read. Filtering assigns displayedItems a
 * different list instead of editing it, then calls notifyDataSetChanged. Tolerance filtering sorts
 * each item by how far its nextRunDate (epoch seconds held as a string) lies from now, first in
 * whole days and then by its minute and second parts. Dates are formatted in a zone id read from
 * PrefsStore, and showSnackbar needs the context to be an Activity whose layout has
 * R.id.constraintLayout.
 */
package app.pot.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.api.PrefsStore
import app.config.AppConfig
import database.TagDatabase
import app.analytics.Analytics
import app.media.AppHelper
import app.media.MediaUtils
import app.pot.model.PotTag
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.mytag.mytagio.activity.IncidentReportActivity
import io.mytag.mytagio.dev.R
import io.mytag.mytagio.potModule.view.POTSigningOffActivity
import io.mytag.mytagio.potModule.view.POTSurveyActivity

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * context is cast to Activity by showSnackbar, and it is used to start every activity the row
 * buttons open. tagsList is not copied: allItems, displayedItems and the caller's list all start
 * as the same object.
 */
class PotListAdapter(val context: Context, tagsList: ArrayList<PotTag>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        Filterable, TranslationHost {

    /**
     * Translated text reaches the rows through the TranslationCallback objects created in
     * bindItem, so this host callback does nothing with the map.
     */
    override fun onTranslationsReady(stringsArray: HashMap<String, String>) {};

    /**
     * Translation errors are ignored here. A row whose translations never load keeps whatever text
     * it already had.
     */
    override fun onError(errorMessage: String) {};

    /**
     * NONE selects no item in either tolerance loop. PotFilter matches the stored filter type
     * against these names through toString, so renaming a constant changes which stored value it
     * answers to.
     */
    enum class ToleranceType {
        NONE, DUE_TODAY, IN_TOLERANCE, OUT_TOLERANCE
    }

    var allItems: ArrayList<PotTag> = ArrayList() // source list the tolerance filters work on
    /**
     * Filtering never edits this list in place; it is replaced by assignment. Positions captured
     * by click listeners are looked up in whichever list is current when the click happens.
     */
    var displayedItems = ArrayList<PotTag>() // items currently shown

    /**
     * View type for placeholder rows, chosen by getItemViewType when mytagId is null; normal rows
     * use 0, and onCreateViewHolder relies on that split.
     */
    private val loadingViewType = 1
    private val potSurveyActivity = POTSurveyActivity()
    /**
     * Shared by every row. Each bind and each AuditCallback overwrites it just before copying it
     * into a badge, so it only holds the most recently written text.
     */
    var daysLeftText=""
    private val islocale = PrefsStore.getLocale(context).equals("en_GB")
    /**
     * Assigned on every showSnackbar call from the activity's view tree; it is null until the
     * first snackbar.
     */
    var constraintLayout: ConstraintLayout? = null

    /**
     * Overwritten for each item by both tolerance loops and by bindItem. If a parse throws, the
     * field keeps whatever value it held before.
     */
    private var currentDate: Date? = null
    private var nextRunDate: Date? = null

    /**
     * A null mytagId marks a placeholder row. Its type, loadingViewType, makes onCreateViewHolder
     * inflate item_loading instead of pot_list.
     */
    override fun getItemViewType(position: Int): Int {
        return if (displayedItems[position].mytagId == null)
            loadingViewType
        else
            0
    }

    /**
     * Both lists point at the caller's list, so until a filter runs, every change the caller makes
     * to it shows up after the next notify.
     */
    init {
        allItems = tagsList
        displayedItems = tagsList
    }

    /**
     * TranslationHost's loading hook; the adapter shows nothing for it.
     */
    override fun showLoading() {
    }

    /**
     * Rebuilds displayedItems from allItems with the rule chosen by toleranceFilter, redraws, and
     * shows the not_found snackbar when nothing is left. With NONE every item is dropped, so a
     * non-empty source still ends in an empty list and the snackbar.
     */
    fun applyToleranceFilter(toleranceFilter: ToleranceType) {
        val tagList = ArrayList<PotTag>()

        // An empty source skips the loop entirely, so displayedItems keeps its old list; the else
        // branch only redraws and shows not_found.
        if (this.allItems.size != 0) {
            // The clock is read again for each item, so items are judged against slightly
            // different instants.
            for (i in 0 until this.allItems.size) {
                // Epoch seconds; later multiplied by 1000 to build Date objects in milliseconds.
                val cDate = AppHelper.currentEpochSeconds()
                val ppDate = AppHelper.formatEpochSeconds(cDate, "dd/MM/yyyy HH:mm:ss")
                // Despite the getter's name, this value is used as a time-zone id both by
                // TimeZone.getTimeZone and by formatEpochSecondsInZone. TimeZone.getTimeZone falls
                // back to GMT for an id it does not recognise.
                val ppNextRunDate = PrefsStore.getOfficeTimestamp(context)
                val time_zone = AppHelper.formatEpochSeconds(cDate, "dd/MM/yyyy")
                val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                val sdf1 = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                // The current time's text is read back in the office zone, so currentDate is that
                // wall-clock text taken as office-zone time.
                sdf.timeZone = TimeZone.getTimeZone(ppNextRunDate)
                try {
                    currentDate = sdf.parse(ppDate)
                    val formattedDate = sdf.format(currentDate)
                    println(formattedDate)
                    println(ppDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                var oDate = ""
                // An item with an empty nextRunDate has no due time, so no tolerance type keeps
                // it.
                if (this.allItems[i].nextRunDate != "") {
                    val mDate = AppHelper.formatEpochSecondsInZone(
                            this.allItems[i].nextRunDate!!.toLong(),
                            "dd/MM/yyyy",
                            ppNextRunDate
                    )
                    // The next run instant is written as office-zone wall-clock text and parsed at
                    // the next step with the same zone. nextRunDate therefore lands on the same
                    // instant, truncated to whole seconds.
                    oDate = AppHelper.formatEpochSecondsInZone(
                            this.allItems[i].nextRunDate!!.toLong(),
                            "dd/MM/yyyy HH:mm:ss",
                            ppNextRunDate
                    )
                } else {
                    // displayedItems is pointed at the partly built tagList here as well, matching
                    // the assignment made after each dated item.
                    displayedItems = tagList
                    continue
                }

                val sdf3 = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                // Same zone as the formatting above, so the text round-trips to the original
                // instant.
                sdf3.timeZone = TimeZone.getTimeZone(ppNextRunDate)
                try {
                    nextRunDate = sdf3.parse(oDate)
                    val formattedDate = sdf.format(nextRunDate)
                    println(formattedDate)
                    println(oDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                val diff = nextRunDate!!.time - currentDate!!.time

                try {
                    // sdf1 writes and reads in UTC, so the format-then-parse pairs below only drop
                    // the milliseconds. For example, 1000.5 s becomes 1000 s.
                    sdf1.timeZone = TimeZone.getTimeZone("UTC")

                    val minToleranceDateObj = sdf1.parse(sdf1.format(Date(cDate * 1000)))
                    // nextRunDate must hold a whole number of epoch seconds; any other text throws
                    // NumberFormatException, which the surrounding ParseException catch does not
                    // handle.
                    val oriToleranceTime = this.allItems[i].nextRunDate!!.toLong() * 1000
                    val maxToleranceDateObj = sdf1.parse(sdf1.format(Date(oriToleranceTime)))

                    val timeDiffInMs = maxToleranceDateObj.time - minToleranceDateObj.time
                    val hours =
                        TimeUnit.MILLISECONDS.toHours(timeDiffInMs) // divide by 1000*60*60;
                    // toDays truncates toward zero. 36 hours ahead gives 1, 36 hours overdue gives
                    // -1, and anything within 24 hours on either side gives 0. That is why the
                    // rules below treat days == 0 as the boundary case.
                    var days = TimeUnit.MILLISECONDS.toDays(timeDiffInMs)

                    val cp = AppHelper.getEpochSecondsBoxed()

                    // Signed seconds left until the next run, judged against a fresh clock read.
                    // For 3725 s, min becomes 62, hr 1, then min 2 after the modulo, and sec 5.
                    // For -125 s, min is -2 and sec -5, because Kotlin's remainder keeps the sign
                    // of the dividend.
                    var diffInSeconds = (this.allItems[i].nextRunDate!!.toLong() - cp).toInt()

                    var min = diffInSeconds / 60
                    val hr = min / 60
                    min %= 60
                    val sec = diffInSeconds % 60

                    // In all three rules, min and sec carry the sign of the time left, so checking
                    // min, and then sec when min is 0, decides whether an item within a day of its
                    // run is still ahead or already past.
                    when (toleranceFilter) {
                        // Keeps items due within the next 24 hours. For example, 125 s left gives
                        // min 2 and is kept; -125 s gives min -2 and is dropped.
                        ToleranceType.DUE_TODAY -> {
                            if (days <= 0 && days == 0L) {
                                if (min >= 0) {
                                    if (min == 0) {
                                        if (sec >= 0) {
                                            tagList.add(this.allItems[i])
                                        }
                                    } else {
                                        tagList.add(this.allItems[i])
                                    }
                                }
                            }
                        }
                        // Everything more than a whole day ahead, plus the same within-a-day set
                        // that DUE_TODAY keeps.
                        ToleranceType.IN_TOLERANCE -> {
                            if (days > 0) {
                                tagList.add(this.allItems[i])

                            } else if (days == 0L) {
                                if (min >= 0) {
                                    if (min == 0) {
                                        if (sec >= 0) {
                                            tagList.add(this.allItems[i])
                                        }
                                    } else {
                                        tagList.add(this.allItems[i])

                                    }
                                }
                            }
                        }
                        // Keeps items at least a whole day overdue (days < 0) and items within a
                        // day that are already past. For -125 s, min is -2, so it is kept. For -30
                        // s, min is 0 and sec is -30, so it is kept.
                        ToleranceType.OUT_TOLERANCE -> {
                            if (days <= 0) {
                                if (days == 0L) {
                                    if (min >= 0) {
                                        if (min == 0 && sec < 0) {
                                            tagList.add(this.allItems[i])

                                        }
                                    } else {
                                        tagList.add(this.allItems[i])
                                    }
                                } else {
                                    tagList.add(this.allItems[i])

                                }
                            }
                        }
                        // No rule, so no item is added for NONE.
                        ToleranceType.NONE -> {
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                // Assigned and notified once per dated item, so the adapter redraws on every pass.
                // Only after the last item does displayedItems hold the full selection.
                displayedItems = tagList
                notifyDataSetChanged()
            }
            // Checked after the loop, so the message appears once, and only when the selection is
            // empty.
            if (displayedItems.size == 0) {
                val not_found = context.resources.getString(R.string.not_found)
                showSnackbar(not_found)
                return
            }

        } else {
            // Redraws with the unchanged displayedItems before telling the user nothing was found.
            notifyDataSetChanged()
            val not_found = context.resources.getString(R.string.not_found)
            showSnackbar(not_found)

        }
    }

    /**
     * Computes the same selection as applyToleranceFilter and returns it, leaving displayedItems
     * alone; it never notifies the adapter and shows no message on an empty result. PotFilter
     * calls it from performFiltering, which Filter runs on a worker thread. With an empty allItems
     * it shows the snackbar and returns an empty list.
     */
    fun filterByTolerance(toleranceFilter: ToleranceType): ArrayList<PotTag> {
        // A fresh list is returned on every call, including the empty-source case, so a caller may
        // store it without affecting displayedItems.
        val tagList = ArrayList<PotTag>()

        if (this.allItems.size != 0) {

            for (i in 0 until this.allItems.size) {
                val cDate = AppHelper.currentEpochSeconds()
                val ppDate = AppHelper.formatEpochSeconds(cDate, "dd/MM/yyyy HH:mm:ss")
                val time_zone = AppHelper.formatEpochSeconds(cDate, "dd/MM/yyyy")
                // Used as a time-zone id here too, the same as in applyToleranceFilter.
                val ppNextRunDate = PrefsStore.getOfficeTimestamp(context)
                val sdf2=SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                // Reading the current time back in the office zone writes the shared currentDate
                // field, the same as applyToleranceFilter does.
                sdf.timeZone = TimeZone.getTimeZone(ppNextRunDate)
                try {
                    currentDate = sdf.parse(ppDate)
                    val formattedDate = sdf.format(currentDate)
                    println(formattedDate)
                    println(ppDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                var oDate = ""

                // An item with an empty nextRunDate is skipped outright here; unlike
                // applyToleranceFilter, this path never assigns displayedItems.
                if (this.allItems[i].nextRunDate != "") {
                    val mDate = AppHelper.formatEpochSecondsInZone(
                            this.allItems[i].nextRunDate!!.toLong(),
                            "dd/MM/yyyy",
                            ppNextRunDate
                    )

                    oDate = AppHelper.formatEpochSecondsInZone(
                            this.allItems[i].nextRunDate!!.toLong(),
                                "dd/MM/yyyy HH:mm:ss",
                            ppNextRunDate
                    )

                } else continue

                val sdf1 = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                sdf1.timeZone = TimeZone.getTimeZone(ppNextRunDate)
                try {
                    // Writes the shared nextRunDate field. diff below reads it even when this
                    // parse fails.
                    nextRunDate = sdf1.parse(oDate)
                    val formattedDate = sdf.format(nextRunDate)
                    println(formattedDate)
                    println(oDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                val diff = nextRunDate!!.time - currentDate!!.time

                try {
                    // UTC format-then-parse cuts both limits to whole seconds, the same as in
                    // applyToleranceFilter.
                    sdf2.timeZone = TimeZone.getTimeZone("UTC")
                    val minLimit = sdf2.parse(sdf2.format(Date(cDate * 1000)))
                    val maxLimitVal = this.allItems[i].nextRunDate!!.toLong() * 1000

                    val maxLimit = sdf2.parse(sdf2.format(Date(maxLimitVal)))

                    val timeDiffInMs = maxLimit.time - minLimit.time
                    val hours =
                        TimeUnit.MILLISECONDS.toHours(timeDiffInMs) // divide by 1000*60*60;
                    // Truncates toward zero, so any item within 24 hours of now, ahead or past,
                    // gets days == 0.
                    var days = TimeUnit.MILLISECONDS.toDays(timeDiffInMs)

                    val cp = AppHelper.getEpochSecondsBoxed()

                    // Signed seconds left, from a fresh clock read; the min and sec split below
                    // follows the same arithmetic as applyToleranceFilter.
                    val diffInSeconds = (this.allItems[i].nextRunDate!!.toLong() - cp).toInt()
                    var min = diffInSeconds / 60
                    val hr = min / 60
                    min %= 60
                    val sec = diffInSeconds % 60

                    // The three rules match applyToleranceFilter case for case. A change to one
                    // copy has to be made to the other, or the search filter and the direct filter
                    // will disagree.
                    when (toleranceFilter) {
                        ToleranceType.DUE_TODAY -> {
                            if (days <= 0&&days==0L) {
                                if (min >= 0) {
                                    if (min == 0) {
                                        if (sec >= 0) {
                                            tagList.add(this.allItems[i])
                                        }
                                    } else {
                                        tagList.add(this.allItems[i])
                                    }
                                }
                            }
                        }
                        ToleranceType.IN_TOLERANCE -> {
                            if (days > 0) {
                                tagList.add(this.allItems[i])

                            } else if (days == 0L) {
                                if (min >= 0) {
                                    if (min == 0) {
                                        if (sec >= 0) {
                                            tagList.add(this.allItems[i])
                                        }
                                    } else {
                                        tagList.add(this.allItems[i])

                                    }
                                }
                            }
                        }
                        ToleranceType.OUT_TOLERANCE -> {
                            if (days <= 0) {
                                if (days == 0L) {
                                    if (min >= 0) {
                                        if (min == 0 && sec < 0) {
                                            tagList.add(this.allItems[i])

                                        }
                                    } else {
                                        tagList.add(this.allItems[i])

                                    }
                                } else {
                                    tagList.add(this.allItems[i])

                                }
                            }
                        }
                        ToleranceType.NONE -> {
                        }
                    }

                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        } else {
            // Shown even though this runs from performFiltering; the caller still receives the
            // empty list returned below.
            val not_found = context.resources.getString(R.string.not_found)
            showSnackbar(not_found)
        }
        // Holds matches in allItems order; an item can appear at most once, because each index is
        // visited once.
        return tagList
    }

    @SuppressLint("ResourceAsColor")
    fun showSnackbar(message: String) {
        Log.e("sync ", message)
        // Throws ClassCastException if context is not an Activity, and NullPointerException at the
        // !! below if the layout has no view with this id.
        constraintLayout = (context as Activity).findViewById<View>(R.id.constraintLayout) as ConstraintLayout
        val snackbar = Snackbar.make(constraintLayout!!, message, Snackbar.LENGTH_LONG)
        val snackbarView = snackbar.view
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary2))
        // Material's own text view inside the snackbar; the !! throws if the library layout ever
        // lacks it.
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)!!
        textView.setTextColor(R.color.backgroundColorBlack)
        textView.textSize = 12f
        // Centres the text: by textAlignment on API 23 and up, by horizontal gravity below that.
        if (Build.VERSION.SDK_INT >= 23) {
            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        } else {
            textView.gravity = Gravity.CENTER_HORIZONTAL
        }

        snackbar.show()
    }

    override fun getItemCount(): Int {
        // Row count follows displayedItems only, so allItems changes do not appear until a filter
        // or the caller reassigns displayedItems.
        return displayedItems.size
    }

    override fun getFilter(): Filter {
        // A new PotFilter per call. The filter keeps no state of its own and works through the
        // adapter's allItems and displayedItems.
        return PotFilter()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PotViewHolder) {
            // Binds before disabling recycling. Holders are then not reused for other positions,
            // so the click listeners and late translation callbacks attached in bindItem only ever
            // touch this row's views.
            holder.bindItem(position)
            holder.setIsRecyclable(false)
        } else if (holder is LoadingViewHolder) {
            val loadingViewHolder = holder
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 comes from getItemViewType for rows with a mytagId. Every other type, in practice
        // loadingViewType, gets the placeholder layout.
        return if (viewType == 0) {
            val rootView = LayoutInflater.from(parent.context)
                .inflate(R.layout.pot_list, parent, false)
            PotViewHolder(rootView)
        } else {
            val loadingView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(loadingView)
        }
    }

    /**
     * Looks up every row view once, with !!, so a pot_list layout missing any of these ids fails
     * when the holder is created rather than at bind time.
     */
    inner class PotViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val labelTagNote: TextView = itemView.findViewById(R.id.label_tagnote)!!

        private val labelTagId: TextView = itemView.findViewById(R.id.label_poc_tag_id)!!
        private val labelAuditAddress: TextView = itemView.findViewById(R.id.label_audit_address)!!
        private val labelNextRunDate: TextView = itemView.findViewById(R.id.label_next_run_date)!!
        private val labelDaysRemaining: TextView = itemView.findViewById(R.id.label_days_remaining)!!
        private val liveEventIcon: ImageView = itemView.findViewById(R.id.live_event)!!
        private val noteLabel: TextView = itemView.findViewById(R.id.note)!!
        private val checkedLabel:TextView = itemView.findViewById(R.id.checked)!!
        private val signOffButton:Button = itemView.findViewById(R.id.button_signoff)!!
        private val mytagIdLabel: TextView = itemView.findViewById(R.id.mytagid)!!
        private val scheduleLabel: TextView = itemView.findViewById(R.id.schedule)!!
        private val firstLayout: LinearLayout = itemView.findViewById(R.id.linearlayout1)!!
        private val secondLayout: LinearLayout = itemView.findViewById(R.id.linearlayout2)!!

        init {
            // Loaded from assets for each holder created. Because bound holders are not recycled,
            // this happens for most rows that scroll into view.
            val myCustomFont = Typeface.createFromAsset(itemView.context.assets, "font/Montserrat-SemiBold.ttf")
            labelTagId.typeface = myCustomFont
            labelTagNote.typeface = myCustomFont
            labelAuditAddress.typeface = myCustomFont
            labelNextRunDate.typeface = myCustomFont
            labelDaysRemaining.typeface = myCustomFont
            mytagIdLabel.typeface = myCustomFont
            signOffButton.typeface = myCustomFont
            scheduleLabel.typeface = myCustomFont
        }

        @SuppressLint("ResourceAsColor")
        fun bindItem(position: Int) {
            try{

                val tagNote = displayedItems[position].tagNote
                val mytagId = displayedItems[position].mytagId
                // Sends auditSource as the "qualitytype" analytics event for every bound row; a
                // null value is sent as the text "null".
                Analytics.logEvent("qualitytype", displayedItems[position].auditSource.toString())
                // Only the exact string "false" switches the row to the schedule label. No branch
                // makes the two layouts visible again.
                if (displayedItems[position].isSchedule == "false") {
                    scheduleLabel.visibility = View.VISIBLE
                    firstLayout.visibility = View.GONE
                    secondLayout.visibility = View.GONE
                }
                // Both values set the same sign_off text; only "true" also logs an analytics
                // event. Any other value leaves the button text from the layout.
                if (displayedItems[position].flag == "true") {
                    Analytics.logEvent("flag", displayedItems[position].flag.toString())
                    signOffButton.setText(R.string.sign_off)
                } else if (displayedItems[position].flag=="false") {
                    signOffButton.setText(R.string.sign_off)
                }

                // Opens the incident report with the tag's id, note, URL and address read at click
                // time. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top of the stack.
                liveEventIcon.setOnClickListener { _ ->
                    val intent = Intent(context, IncidentReportActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.putExtra("INCIDENT_TYPE_IDENTIFIER", "POC_INCIDENT_IDENTIFIER")
                    intent.putExtra("poctagid", (displayedItems[position].mytagId))
                    intent.putExtra("poctagnote", displayedItems[position].tagNote)
                    intent.putExtra("poctagurl", displayedItems[position].tagUrl)
                    intent.putExtra("pocaddress", displayedItems[position].address)
                    context.startActivity(intent)
                }

                labelTagNote.text = tagNote
                labelTagId.text = mytagId
                mytagIdLabel.text = mytagId
                labelAuditAddress.text = displayedItems[position].address

                // Any value other than "false", including null, counts as scheduled and gets the
                // date label, badge and sign-off logic below.
                if (displayedItems[position].isSchedule != "false") {
                    Analytics.log("poctagid" + displayedItems[position].mytagId)
                    Analytics.log("poctagnote" + displayedItems[position].tagNote)
                    Analytics.log("poctagurl" + displayedItems[position].tagUrl)
                    Analytics.log("tolerance" + displayedItems[position].tolerance)

                    val cDate = AppHelper.currentEpochSeconds()
                    val ppDate = AppHelper.formatEpochSeconds(cDate, "dd/MM/yyyy HH:mm:ss")
                    val time_zone = AppHelper.formatEpochSeconds(cDate, "dd/MM/yyyy")
                    val ppNextRunDate = PrefsStore.getOfficeTimestamp(context)
                    val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                    // Unlike the filter loops, which parse in the office zone, this bind parses
                    // the current time in UTC.
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    try {
                        currentDate = sdf.parse(ppDate)
                        val formattedDate = sdf.format(currentDate)


                        println(formattedDate)
                        println(ppDate)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    var oDate = ""
                    
                    var mDate =""
                    if (displayedItems[position].nextRunDate != "") {
                         mDate = AppHelper.formatEpochSecondsInZone(
                                 displayedItems[position].nextRunDate!!.toLong(),
                                 "dd/MM/yyyy",
                                 ppNextRunDate
                         )

                         oDate = AppHelper.formatEpochSecondsInZone(
                                 displayedItems[position].nextRunDate!!.toLong(),
                                 "dd/MM/yyyy HH:mm:ss",
                                 ppNextRunDate
                         )

                    }

                    val sdf1 = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                    sdf1.timeZone = TimeZone.getTimeZone("UTC")
                    try {
                        // Both limits are cut to whole seconds in UTC. toleranceDate (epoch
                        // seconds) is read the same way and only feeds the status drawable.
                        val minLimit = sdf1.parse(sdf1.format(Date(cDate * 1000)))

                        // nextRunDate is cut to whole seconds in UTC, so the difference below is
                        // exact to the second.
                        val maxLimit =
                                sdf1.parse(sdf1.format(Date(displayedItems[position].nextRunDate!!.toLong() * 1000)))

                        // toleranceDate!! throws NullPointerException when the value is missing;
                        // the outer catch records that to Crashlytics, and the badge and sign-off
                        // listener are never set.
                        var toleranceDate =
                                sdf1.parse(sdf1.format(Date(displayedItems[position].toleranceDate!!.toLong() * 1000)))
                        Analytics.log("toleranceDate:" + toleranceDate)
                        // For a run 25 hours ahead, timeDiffInMs is 90,000,000, so hours is 25 and
                        // days is 1. toDays truncates toward zero, so anything within a day either
                        // way gives 0.
                        val timeDiffInMs = maxLimit.time - minLimit.time
                        val sec = TimeUnit.MILLISECONDS.toSeconds(timeDiffInMs) // divide by 1000;
                        val hours =
                                TimeUnit.MILLISECONDS.toHours(timeDiffInMs) // divide by 1000*60*60;
                        val days = TimeUnit.MILLISECONDS.toDays(timeDiffInMs)

                        Analytics.log("currentdate()" + cDate)
                        Analytics.log("getNextRunDate()" + displayedItems[position].nextRunDate)

                        // A country code that contains "en_US" gets a month-first, 12-hour label;
                        // every other code gets day-first, 24-hour. Both are formatted in the
                        // office zone.
                        if (PrefsStore.getCountryCode(context).contains("en_US")) {
                            labelNextRunDate.text = AppHelper.formatEpochSecondsInZone(
                                    displayedItems[position].nextRunDate!!.toLong(),
                                    "MM/dd/yyyy hh:mm a",
                                    ppNextRunDate
                            )
                        } else {
                            labelNextRunDate.text = AppHelper.formatEpochSecondsInZone(
                                    displayedItems[position].nextRunDate!!.toLong(),
                                    "dd/MM/yyyy HH:mm",
                                    ppNextRunDate
                            )
                        }

                        // The day count is only sent to analytics; the badge and the sign-off
                        // decision use days.
                        val daysBetweenOfficeTimestampAndNextRunDate = MediaUtils.daysBetween(AppHelper.getEpochSecondsBoxed(), displayedItems[position].nextRunDate!!.toLong(), ppNextRunDate)
                        Analytics.logEvent("PrintNextRunDate", daysBetweenOfficeTimestampAndNextRunDate.toString())

                        // The listener keeps the days value from bind time. A row left on screen
                        // past the boundary still follows its old branch until it is bound again.
                        signOffButton.setOnClickListener {
                            val intent: Intent
                            // A new TagDatabase is opened on each click to check whether the tag
                            // has an associated tag.
                            val d = TagDatabase(context)
                            var nextRunDateLocal = ""
                            // More than a whole day before the run, sign-off is allowed only when
                            // closeOutsideOfSchedule is "1". "0" shows a message instead, and any
                            // other value makes the click do nothing.
                            if (days > 0) {
                                if(displayedItems[position].closeOutsideOfSchedule=="1") {
                                    if (d.hasAssociatedTag(displayedItems[position].mytagId)) {
                                        // The survey flag and the pot timestamp are set before the
                                        // survey activity starts, so they are already in place
                                        // when it opens.
                                        AppConfig.potSurveyOpened = true
                                        PrefsStore.setPotTimestamp(context, AppHelper.getEpochSecondsText())
                                        intent = Intent(context, POTSurveyActivity::class.java)
                                        intent.putExtra("tagid", displayedItems[position].mytagId)
                                        intent.putExtra("url", displayedItems[position].tagUrl)
                                        intent.putExtra("address", displayedItems[position].address)
                                        intent.putExtra("sourceType", displayedItems[position].auditSource)
                                        intent.putExtra("redirectURL", displayedItems[position].redirectUrl)
                                        intent.putExtra("tagNote", displayedItems[position].tagNote)
                                        intent.putExtra("taskType", displayedItems[position].taskType)
                                        intent.putExtra("tolerance", displayedItems[position].tolerance)
                                        intent.putExtra("closedSchedule", displayedItems[position].closeOutsideOfSchedule)
                                        // The nextRunDate extra uses the same format choice as the
                                        // on-screen label, so both show the same text.
                                        if(PrefsStore.getCountryCode(context).contains("en_US"))
                                        {
                                        nextRunDateLocal =AppHelper.formatEpochSecondsInZone(
                                                displayedItems[position].nextRunDate!!.toLong(),
                                                "MM/dd/yyyy hh:mm a",
                                                ppNextRunDate
                                               )
                                        }else{
                                         nextRunDateLocal = AppHelper.formatEpochSecondsInZone(
                                             displayedItems[position].nextRunDate!!.toLong(),
                                             "dd/MM/yyyy HH:mm",
                                             ppNextRunDate
                                         )
                                        }
                                        intent.putExtra("nextRunDate",nextRunDateLocal)
                                        context.startActivity(intent)
                                    } else {
                                        // With no associated tag, the early sign-off goes straight
                                        // to the signing-off screen instead of the survey.
                                        intent = Intent(context, POTSigningOffActivity::class.java)
                                        intent.putExtra("tagid", displayedItems[position].mytagId)
                                        intent.putExtra("url", displayedItems[position].tagUrl)
                                        intent.putExtra("address", displayedItems[position].address)
                                        intent.putExtra("sourceType", displayedItems[position].auditSource)
                                        intent.putExtra("redirectURL", displayedItems[position].redirectUrl)
                                        intent.putExtra("tagNote", displayedItems[position].tagNote)
                                        intent.putExtra("taskType", displayedItems[position].taskType)
                                        intent.putExtra("tolerance", displayedItems[position].tolerance)
                                        intent.putExtra("closedSchedule", displayedItems[position].closeOutsideOfSchedule)
                                        if(PrefsStore.getCountryCode(context).contains("en_US"))
                                        {
                                            nextRunDateLocal =AppHelper.formatEpochSecondsInZone(
                                                    displayedItems[position].nextRunDate!!.toLong(),
                                                    "MM/dd/yyyy hh:mm a",
                                                    ppNextRunDate
                                                )
                                        }else{
                                            nextRunDateLocal = AppHelper.formatEpochSecondsInZone(
                                                displayedItems[position].nextRunDate!!.toLong(),
                                                "dd/MM/yyyy HH:mm",
                                                ppNextRunDate
                                            )
                                        }
                                        intent.putExtra("nextRunDate",nextRunDateLocal)
                                        context.startActivity(intent)
                                    }
                                }else if (displayedItems[position].closeOutsideOfSchedule=="0") {
                                    // Quotes the label's current text, so the message shows the
                                    // date in the same format as the row.
                                    showSnackbar("This task cannot be signed off until "+labelNextRunDate.text.toString())
                                }
                            } else {
                                // Within a day of the run, or past it, sign-off is always allowed
                                // whatever closeOutsideOfSchedule holds. A tag with no associated
                                // tag opens the signing-off screen; a tag with one opens the
                                // survey.
                                if (!d.hasAssociatedTag(displayedItems[position].mytagId)) {
                                    intent = Intent(context, POTSigningOffActivity::class.java)
                                    intent.putExtra("tagid", displayedItems[position].mytagId)
                                    intent.putExtra("url", displayedItems[position].tagUrl)
                                    intent.putExtra("address", displayedItems[position].address)
                                    intent.putExtra("sourceType", displayedItems[position].auditSource)
                                    intent.putExtra("redirectURL", displayedItems[position].redirectUrl)
                                    intent.putExtra("tagNote", displayedItems[position].tagNote)
                                    intent.putExtra("taskType", displayedItems[position].taskType)
                                    intent.putExtra("tolerance", displayedItems[position].tolerance)
                                    intent.putExtra("closedSchedule", displayedItems[position].closeOutsideOfSchedule)
                                    if(PrefsStore.getCountryCode(context).contains("en_US"))
                                    {
                                        nextRunDateLocal =AppHelper.formatEpochSecondsInZone(
                                                displayedItems[position].nextRunDate!!.toLong(),
                                                "MM/dd/yyyy hh:mm a",
                                                ppNextRunDate
                                               )
                                    }else{
                                        nextRunDateLocal = AppHelper.formatEpochSecondsInZone(
                                            displayedItems[position].nextRunDate!!.toLong(),
                                            "dd/MM/yyyy HH:mm",
                                            ppNextRunDate
                                        )
                                    }
                                    intent.putExtra("nextRunDate",nextRunDateLocal)
                                    context.startActivity(intent)
                                } else {
                                    // Same order as the early branch: flag and timestamp first,
                                    // then the survey activity.
                                    AppConfig.potSurveyOpened = true
                                    PrefsStore.setPotTimestamp(context, AppHelper.getEpochSecondsText())
                                    intent = Intent(context, POTSurveyActivity::class.java)
                                    intent.putExtra("tagid", displayedItems[position].mytagId)
                                    intent.putExtra("url", displayedItems[position].tagUrl)
                                    intent.putExtra("address", displayedItems[position].address)
                                    intent.putExtra("sourceType", displayedItems[position].auditSource)
                                    intent.putExtra("redirectURL", displayedItems[position].redirectUrl)
                                    intent.putExtra("tagNote", displayedItems[position].tagNote)
                                    intent.putExtra("taskType", displayedItems[position].taskType)
                                    intent.putExtra("tolerance", displayedItems[position].tolerance)
                                    intent.putExtra("closedSchedule", displayedItems[position].closeOutsideOfSchedule)
                                    if(PrefsStore.getCountryCode(context).contains("en_US"))
                                    {
                                        nextRunDateLocal =AppHelper.formatEpochSecondsInZone(
                                                displayedItems[position].nextRunDate!!.toLong(),
                                                "MM/dd/yyyy hh:mm a",
                                                ppNextRunDate
                                               )
                                    }else{
                                        nextRunDateLocal = AppHelper.formatEpochSecondsInZone(
                                            displayedItems[position].nextRunDate!!.toLong(),
                                            "dd/MM/yyyy HH:mm",
                                            ppNextRunDate
                                        )
                                    }
                                    intent.putExtra("nextRunDate", nextRunDateLocal)
                                    context.startActivity(intent)
                                }
                            }
                        }

                        // en_GB uses the bundled string resource. Every other locale loads the
                        // "audit" translations, and the callback fills in the note label, the
                        // checked label and the button text once they arrive.
                        if(PrefsStore.getLocale(context).equals("en_GB"))
                        {
                            noteLabel.setText(R.string.audit_minutes_hours_day_left)
                        }else{
                            Translator.getInstance().load("audit", context, object : TranslationCallback {
                                override fun onLoaded(map: HashMap<String, String>) {
                                    val translator = Translator.getInstance()
                                    noteLabel.text = translator.translate("audit_minutes_hours_day_left", context)
                                    checkedLabel.text = translator.translate("audit_next_rundate", context)
                                    signOffButton.text = translator.translate("sign_off", context)
                                }

                            })
                        }


                        // Within a day, the badge shows hours and minutes left from a fresh clock
                        // read. For 5400 s, hh is 1 and mm is 30. For -5400 s, hh is -1 and mm is
                        // -30, because both carry the sign.
                        if (days == 0L) {
                            val diffInSeconds = (displayedItems[position].nextRunDate!!.toLong() - AppHelper.getEpochSecondsBoxed()).toInt()
                            val hh = diffInSeconds / 3600
                            val mm = (diffInSeconds - hh * 3600) / 60

                            // The background comes from MediaUtils, which compares the limits with
                            // toleranceDate; only the text colour is fixed to white here.
                            labelDaysRemaining.setBackgroundResource(MediaUtils.statusDrawableId(context, minLimit, maxLimit, toleranceDate, displayedItems[position].nextRunDate!!.toLong(), days))
                            labelDaysRemaining.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                            labelDaysRemaining.text = MediaUtils.formatDuration(context, mm, hh)
                        } else if (days < 0) {
                            labelDaysRemaining.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                            labelDaysRemaining.setBackgroundResource(R.drawable.red_bg)
                            if(PrefsStore.getLocale(context).equals("en_GB"))
                            {
                                daysLeftText = days.toString() + " " + context.getString(R.string.audit_days)
                                labelDaysRemaining.text = daysLeftText
                            }else {
                                val translator = Translator.getInstance()
                                // The badge text arrives only once the "audit" translations load;
                                // until then the row keeps its earlier text.
                                translator.load("audit", context, AuditCallback(0, days))

                            }
                        } else if (days > 0) {
                            labelDaysRemaining.setBackgroundResource(MediaUtils.statusDrawableId(context, minLimit, maxLimit, toleranceDate, displayedItems[position].nextRunDate!!.toLong(), days))
                            labelDaysRemaining.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                            if (PrefsStore.getLocale(context).equals("en_GB")) {
                                daysLeftText = days.toString() + " " + context.getString(R.string.audit_days)
                                labelDaysRemaining.text = daysLeftText
                            } else {
                                val translator = Translator.getInstance()
                                translator.load("audit", context, AuditCallback(1, days))
                            }
                         }

                     } catch (e: ParseException) {
                        e.printStackTrace()
                    } catch (e: NumberFormatException) {
                        // An empty nextRunDate: the row shows no date, badge or sign-off.
                        e.printStackTrace()
                    }
                }
            }
            catch(e: NullPointerException){
                // Records the exception to Crashlytics first, so it is logged even though the bind
                // stops partway and the row stays partly filled.
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }

        // Shows the translated day count once the "audit" translations are loaded
        private inner class AuditCallback(val mode: Int, val days: Long) : TranslationCallback{
            /**
             * Reads the days word from Translator rather than from map, then writes the shared
             * daysLeftText and this holder's badge.
             */
            override fun onLoaded(map: HashMap<String, String>) {
                val translator = Translator.getInstance()
                daysLeftText = "$days ${translator.translate("audit_days", context)}"
                labelDaysRemaining.text = daysLeftText
            }

        }

    }

    /**
     * Holder for placeholder rows (mytagId null); onBindViewHolder puts no data into it.
     */
    inner class LoadingViewHolder(mView: View) :
        RecyclerView.ViewHolder(mView) {
        /**
         * The !! throws when the holder is created if item_loading has no progressBar view.
         */
        var progressBar: ProgressBar = mView.findViewById(R.id.progressBar)!!
    }

    /**
     * Narrows by text query. For a non-empty query, it first applies the tolerance rule stored in
     * PrefsStore, if there is one.
     */
    inner class PotFilter : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val filteredTagList = ArrayList<PotTag>()
            val results = FilterResults()

            // An empty query returns allItems itself, not a copy, so after publishing,
            // displayedItems and allItems are the same list again.
            if (charSequence.isEmpty()) {
                results.count = allItems.size
                results.values = allItems
            } else {

                var filteredList = ArrayList<PotTag>()

                // The stored value must equal an enum name such as "IN_TOLERANCE". Any other
                // value, "NONE" included, skips tolerance narrowing and searches allItems as it
                // is.
                if (PrefsStore.getFilterType(context).equals(ToleranceType.IN_TOLERANCE.toString())) {
                    filteredList = filterByTolerance(ToleranceType.IN_TOLERANCE)
                    // allItems is pointed at the narrowed copy, so the narrowing stays for later
                    // queries, and an empty query afterwards returns the narrowed list. The list
                    // being shown and the caller's list are left as they are.
                    allItems = filteredList
                } else if (PrefsStore.getFilterType(context).equals(ToleranceType.OUT_TOLERANCE.toString())) {
                    // Narrowing compounds. Each non-empty query filters the list left by the
                    // previous one, so items that drop out stay out until allItems is reassigned.
                    filteredList = filterByTolerance(ToleranceType.OUT_TOLERANCE)
                    allItems = filteredList
                } else if (PrefsStore.getFilterType(context).equals(ToleranceType.DUE_TODAY.toString())) {
                    filteredList = filterByTolerance(ToleranceType.DUE_TODAY)
                    allItems = filteredList
                }

                // Searches the possibly narrowed allItems; an item joins the result at most once,
                // even when several fields match.
                for (row in allItems) {
                    // Case-insensitive substring match on tagNote, address or mytagId, lower-cased
                    // with the default locale. A null field does not match.
                    if (row.tagNote?.toLowerCase()?.contains(charSequence.toString().toLowerCase()) == true ||
                        row.address?.toLowerCase()?.contains(charSequence.toString().toLowerCase()) == true ||
                        row.mytagId?.toLowerCase()?.contains(charSequence.toString().toLowerCase()) == true
                    ) {
                        filteredTagList.add(row)
                    }
                }
                // count and values are taken from the same list, so they always agree.
                results.count = filteredTagList.size
                results.values = filteredTagList
            }
            return results
        }

        /**
         * Runs on the main thread. values is the ArrayList<PotTag> from performFiltering above.
         */
        override fun publishResults(charSequence: CharSequence, results: FilterResults) {
            // Replaces the shown list with the filter's result and redraws all rows. An empty
            // result also shows the not_found snackbar below.
            displayedItems = results.values as ArrayList<PotTag>
            notifyDataSetChanged()

            if (displayedItems.size == 0) {
                val not_found = context.resources.getString(R.string.not_found)
                showSnackbar(not_found)
            }
        }
    }
}

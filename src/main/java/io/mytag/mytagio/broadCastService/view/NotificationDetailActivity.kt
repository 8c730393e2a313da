package io.mytag.mytagio.broadCastService.view

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.api.PrefsStore
import app.audit.ui.LoaderDialog
import app.audit.ui.ResultCallback
import app.config.AppConfig
import app.media.AppHelper
import app.notification.api.NotificationRequests
import app.notification.model.NotificationDetail
import app.notification.model.NotificationTimestamp
import app.notification.ui.NotificationDetailAdapter
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator

import com.google.android.material.snackbar.Snackbar

import database.TagDatabase

import io.mytag.mytagio.activity.SettingsViewActivity
import io.mytag.mytagio.dev.R

class NotificationDetailActivity : AppCompatActivity(), TranslationHost {

    private var darkTheme: Boolean = false
    private var loaderDialog: LoaderDialog? =null
    private var settingsButton: ImageView? = null
    private val settingsRequestCode=106
    private var action:String=""
    private var channelId:Int=0


    private class ChannelDetailCallback(
        private val mode: Int,
        private val activity: NotificationDetailActivity,
        private val channelName: String
    ) : ResultCallback {

        /**
         * Both modes take the same path whether success is true or false. It stamps this channel
         * with the current epoch seconds, hides the loader, and reloads the list from the local
         * table.
         */
        override fun onResult(success: Boolean, data: Any?) {
            when (mode) {
                MODE_INITIAL, MODE_FALLBACK -> {
                    val channelDetail = NotificationTimestamp(
                        activity.channelId,
                        channelName,
                        AppHelper.getEpochSecondsText()
                    )
                    val timeStampObjList: ArrayList<NotificationTimestamp> = arrayListOf()
                    timeStampObjList.add(channelDetail)
                    NotificationTimestamp().syncTimestamps(
                        timeStampObjList,
                        activity
                    )

                    activity.getLoader()?.hide()
                    activity.loadMessages(activity.channelId)
                }

                else -> throw NullPointerException()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        darkTheme = PrefsStore.getThemeStatus(this)
        if (darkTheme) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.LightTheme)
        }
        setContentView(R.layout.activity_notification_detail)
        val actionBar = supportActionBar
        actionBar!!.hide()



        val textViewJoinHead: TextView? = findViewById(R.id.textview_join_head)
        val channelName = intent.getStringExtra("channel_name")
        channelId = intent.getIntExtra("channel_id", 0)

        // The action is taken from the intent action first, then from the click_action extra, and
        // is empty when neither is present.
        action = if (intent.action!=null){
            intent.action.toString()
        } else if(intent.getStringExtra("click_action")!=null){
             intent.getStringExtra("click_action").toString()
        } else{
            ""
        }



        // getIntExtra returns the default 0 when the extra is missing or was put as a String, so a
        // string channel_id is read here instead. That string must hold a decimal integer or
        // parseInt throws.
        if (channelId == 0 && intent.getStringExtra("channel_id")!=null) {
            var channelIdString = intent.getStringExtra("channel_id")
            channelId = Integer.parseInt(channelIdString)
        }
        textViewJoinHead?.text = channelName

        settingsButton = findViewById(R.id.imageview_header_settings)
        settingsButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@NotificationDetailActivity, SettingsViewActivity::class.java)
                startActivityForResult(intent, settingsRequestCode)
            }
        })

        val request = NotificationRequests()
        if (channelName != null) {
            // The loader shown here is hidden by ChannelDetailCallback once the fetch reports
            // back.
            getLoader()?.show()

            // The first open of any channel passes true to fetchNotificationDetails, and every
            // later open passes false. The flag is shared by all channels, not kept per channel.
            val isInitDone =
                getSharedPreferences("SHARED_PREFERENCE_IO_TAG", MODE_PRIVATE)
                    .getBoolean("INIT_CHANNEL_DETAIL", false)

            if (isInitDone) {
                // The channel list is refreshed only when the activity was opened with this
                // action, either the intent action or the click_action extra.
                if (action=="io.mytag.mytagio_notification") {
                    request.fetchChannelList(
                        this,
                        false,
                        0,
                        DetailCallbackMode.MODE_DEFAULT
                    )
                }
                request.deleteNotifications(this, false, channelId, channelName, DetailCallbackMode.MODE_INITIAL )
                request.fetchNotificationDetails(
                    this,
                    false,
                    channelId,
                    channelName,
                    ChannelDetailCallback(MODE_INITIAL, this, channelName)
                )
            } else {
                request.deleteNotifications(this, false, channelId, channelName, DetailCallbackMode.MODE_FALLBACK )

                request.fetchNotificationDetails(
                    this,
                    true,
                    channelId,
                    channelName,
                    ChannelDetailCallback(MODE_FALLBACK, this, channelName)
                )

                val editor = getSharedPreferences(
                    "SHARED_PREFERENCE_IO_TAG",
                    MODE_PRIVATE
                ).edit()
                editor.putBoolean(
                    "INIT_CHANNEL_DETAIL",
                    true
                )
                // commit writes synchronously, so the flag is already stored when onCreate
                // returns. It is written after both requests have been started.
                editor.commit()
            }
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This clears every notification this app has posted, not only the ones for this
            // channel.
            getSystemService(NotificationManager::class.java)!!.cancelAll()
        }

        // This shows the rows already stored before the network fetch returns.
        // ChannelDetailCallback calls it again afterwards.
        loadMessages(channelId)
        // Load translations for broadcast
        if (PrefsStore.getLocale(this) != "en_GB") {
            Translator.getInstance().load("broadcast", this, object : TranslationCallback {
                override fun onLoaded(translations: HashMap<String, String>) {
                    updateHeading()
                }
            })
        }
    }


    /**
     * A push message for a channel (RefreshBroadcastTask) while this screen is in front: the
     * channel's deletions and messages are fetched again, as on opening, and the list reloads.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, refresh: Intent) {
            val channelName = intent.getStringExtra("channel_name") ?: return
            val request = NotificationRequests()
            request.deleteNotifications(this@NotificationDetailActivity, false, channelId, channelName, DetailCallbackMode.MODE_INITIAL)
            request.fetchNotificationDetails(this@NotificationDetailActivity, false, channelId, channelName,
                ChannelDetailCallback(MODE_INITIAL, this@NotificationDetailActivity, channelName))
        }
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("refresh-action"))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onPause()
    }

    fun loadMessages(channelId:Int)
    {
        var list : ArrayList<NotificationDetail> = arrayListOf()

        val db= TagDatabase(this)
        val msg: ArrayList<NotificationDetail> = arrayListOf()




        val id=channelId.toString()

        // Ascending timeStamp puts the newest message last, which is why the list is scrolled to
        // the end below.
        var mSelection = "SELECT * FROM " + "notification_detail_table" + " WHERE channel_id=?  ORDER BY timeStamp"
        val mSelectionArgs = arrayOf(id)
        try {
            msg.addAll(db.queryNotificationDetails(mSelection,mSelectionArgs,false))
        }
        catch (e:Exception){
            e.message
            AppConfig.offlineMode
        }
        catch (e: Throwable) {

        }

        val no_msg_alert=findViewById<TextView>(R.id.textview_no_msg)!!
        // textview_no_msg stays visible only when no rows were found. Otherwise it is hidden and
        // the rows are shown.
        if (msg.size <= 0) {
            no_msg_alert.setVisibility(View.VISIBLE)

            if (PrefsStore.getLocale(this) == "en_GB") {
                showSnack("No messages are available to display for selected channel")
            } else {
                Translator.getInstance().load("broadcast", this, object : TranslationCallback {
                    override fun onLoaded(translations: HashMap<String, String>) {
                        val text = Translator.getInstance().translate("no_msg_list", this@NotificationDetailActivity.applicationContext)
                        showSnack(text)
                    }
                })
            }
        }
        else {
            list.addAll(msg)
            no_msg_alert.setVisibility(View.GONE)
        }
        val recyclerView : RecyclerView = findViewById(R.id.recycler)!!
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val detailAdapter = NotificationDetailAdapter(list,this)
        recyclerView.adapter=detailAdapter

        //scroll to the bottom
        val handler = Handler()

        // The 2000 ms delay gives the adapter and layout time to settle before scrolling. The
        // outer ScrollView is then scrolled on its own queue.
        handler.postDelayed(object : Runnable {
            override fun run() {

                val itemCount = detailAdapter.itemCount

                recyclerView.scrollToPosition(itemCount - 1)

                val scrollView = findViewById<ScrollView>(R.id.scroll)!!
                val runnable = ScrollToBottomTask(scrollView)
                scrollView.post(runnable)
            }

        }, 2000)


    }
    @SuppressLint("ResourceAsColor")
    private fun showSnack(msg:String) {
        Log.e("sync ",msg)
        val layout = findViewById<LinearLayout>(R.id.linearLayout)!!
        val snackbar = Snackbar
            .make(layout, msg, Snackbar.LENGTH_LONG)
        // 7000 ms replaces LENGTH_LONG. The duration must be set before show() to take effect on
        // this display.
        snackbar.duration=7000

        val snackbarView = snackbar.getView()

        // The background and text colours swap with the theme so the text keeps contrast with the
        // bar in both themes.
        snackbarView.setBackgroundColor( if (darkTheme) ContextCompat.getColor(applicationContext, R.color.colorPrimary2) else ContextCompat.getColor(applicationContext,
            R.color.backgroundColorBlack))
        val textView =
            snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setTextColor(
            if (darkTheme) ContextCompat.getColor(applicationContext, R.color.backgroundColorBlack) else ContextCompat.getColor(applicationContext,
            R.color.textColorWhite))
        textView.setTextSize(12F)
        textView.maxLines=20
        // TEXT_ALIGNMENT_CENTER is used on API 23 and up. Older versions centre the text with
        // gravity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.textAlignment= View.TEXT_ALIGNMENT_CENTER
        }else{
            textView.gravity=Gravity.CENTER_HORIZONTAL
        }
        snackbar.show()
        snackbar.duration=7000
    }
    override fun onBackPressed() {

        // After finishing, this resets the unread count for this channel to 0 in
        // notification_channel_table. It then opens the channel list as a new activity.
        super.onBackPressed()
        val db= TagDatabase(this)

        val id=channelId.toString()

        val selection =
            " channel_id=?"
        val selectionArgs = arrayOf(id)
        val typicalValues = ContentValues().apply {
            put("notification_count",0)
        }
        val editDB = db.dbHelper.writableDatabase
        editDB.update(
            "notification_channel_table",
            typicalValues,
            selection,
            selectionArgs
        )
        editDB.close()

        startActivity(Intent(this,AvailableChannelActivity::class.java))
    }
    class ScrollToBottomTask(private val scrollView: ScrollView) : Runnable {
        override fun run() {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }
    private fun updateHeading() {
        val t = Translator.getInstance()
        val heading = findViewById<TextView>(R.id.textview_heading)!!
        heading.text = t.translate("broadcast_heading", applicationContext)
    }
    /**
     * Created once and reused. For locales other than en_GB the dialog is built inside the
     * translation callback, so this can return null until that callback has run.
     */
    private fun getLoader(): LoaderDialog? {
        if (loaderDialog == null) {
            if (PrefsStore.getLocale(this) == "en_GB") {
                loaderDialog = LoaderDialog(
                    this,
                    resources.getString(R.string.loader),
                    resources.getString(R.string.loader_message)
                )
            } else {
                Translator.getInstance().load("common", this, object : TranslationCallback {
                    override fun onLoaded(translations: HashMap<String, String>) {
                        val t = Translator.getInstance()
                        loaderDialog = LoaderDialog(
                            this@NotificationDetailActivity,
                            t.translate("loader", applicationContext),
                            t.translate("loader_message", applicationContext)
                        )
                    }
                })
            }
        }
        return loaderDialog
    }

    override fun showLoading() {
    }

    override fun onTranslationsReady(translations: HashMap<String, String>) {
        updateHeading()
    }

    override fun onError(message: String) {
    }
    /**
     * Every mode's onResult is empty. These are passed where the caller does not act on the
     * result.
     */
    enum class DetailCallbackMode(private val mode: Int) : ResultCallback {
        MODE_DEFAULT(0),
        MODE_FALLBACK(1),
        MODE_INITIAL(2);

        override fun onResult(success: Boolean, data: Any?) {
            when (mode) {
                DetailCallbackMode.MODE_DEFAULT.mode -> {

                }

                DetailCallbackMode.MODE_FALLBACK.mode -> {

                }

                DetailCallbackMode.MODE_INITIAL.mode -> {

                }

                else -> throw NullPointerException()
            }
        }
    }

    /**
     * These ints are separate from the DetailCallbackMode entries of the same names, which hold 2
     * and 1. They are only compared inside ChannelDetailCallback.
     */
    companion object {
        private const val MODE_INITIAL = 0
        private const val MODE_FALLBACK = 1
    }


}

/*
 * Shows the user's broadcast channels from the local TagDatabase in a RecyclerView, or an
 * empty-state layout when there are none. onCreate applies the theme and locale, shows a loader,
 * and starts a channel-list fetch with a ChannelFetchCallback. It then wires the settings and join
 * buttons and renders whatever offices are already stored. When the locale is not en_GB, texts and
 * the loader are localised through the shared Translator; the loader may only exist after
 * translations arrive, so a pending flag bridges that gap. While the screen is resumed, a local
 * "refresh-action" broadcast triggers another fetch.
 */
package io.mytag.mytagio.broadCastService.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.PrefsStore
import database.TagDatabase
import app.notification.api.NotificationRequests
import app.notification.model.NotificationOffice
import app.prefs.PreferenceStore
import app.notification.ui.OfficeAdapter
import app.join.JoinChannelDialog
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator
import app.audit.ui.LoaderDialog
import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.activity.SettingsViewActivity
import io.mytag.mytagio.dev.R
import unnamed.ChannelFetchCallback

/**
 * Broadcast channels list view
 *
 */
class AvailableChannelActivity : AppCompatActivity(), TranslationHost {
    /**
     * Created lazily by getLoader; in a non-English locale it stays null until the broadcast
     * translations have loaded.
     */
    private var loader: LoaderDialog? = null
    /**
     * Set when onCreate wanted to show the loader but getLoader returned null; the translation
     * callback shows the loader once and clears this flag.
     */
    private var showLoaderPending: Boolean = false

    private var recyclerView: RecyclerView? = null
    private var settingsImage: ImageView? = null
    /**
     * Request code passed to startActivityForResult when the settings view is opened.
     */
    private val settingsRequestCode: Int = 106

    //Override method to inflate the view and to get channel data from api to list view
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set theme based on the preference
        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.LightTheme)
        }

        setContentView(R.layout.activity_available_channel)
        supportActionBar!!.hide()

        // An unset locale is stored as en_GB, so the en_GB checks below treat it as English and
        // skip translation loading.
        if(PrefsStore.getLocale(this) == "")
            PrefsStore.setLocale(this, "en_GB")

        recyclerView = findViewById(R.id.recyclerview)
        val joinAvailableChannelButton: Button = findViewById(R.id.join_channel)!!
        val sampleData = getSharedPreferences("SHARED_PREFERENCE_IO_TAG",
            Context.MODE_PRIVATE)
        sampleData.getString("INIT_MSG_COUNT", "0")

        settingsImage = findViewById<View>(R.id.imageview_header_settings) as ImageView
        settingsImage!!.setOnClickListener(SettingsClickListener()) //navigates to settings view


        //Showing loader until channel list api called
        val initialLoader = getLoader()
        // In a non-English locale getLoader returns null on its first call, so the request to show
        // it is recorded here and carried out in the translation callback.
        if (initialLoader != null) initialLoader.show() else showLoaderPending = true

        val collabNotificationRequest = NotificationRequests()
        val prefs = PreferenceStore()

        // Check if it's the first time to load broadcast list channels
        val isFirstLoad = getSharedPreferences("SHARED_PREFERENCE_IO_TAG",
            Context.MODE_PRIVATE).
        getBoolean("INIT_CHANNEL_LIST",false)
        // The two branches differ only in the boolean passed to fetchChannelList and the first
        // argument of ChannelFetchCallback; INIT_CHANNEL_LIST reads as false when it has never
        // been written.
        if(isFirstLoad) {
            collabNotificationRequest.fetchChannelList(this, false, 0,
                ChannelFetchCallback(0, this, prefs))
        } else{
            collabNotificationRequest.fetchChannelList(this, true, 0,
                ChannelFetchCallback(1, this, prefs))
        }
        // This is written right after the fetch is started, not when the fetch finishes.
        PrefsStore.setChannelList(this, true)


        joinAvailableChannelButton.setOnClickListener(JoinAvailableChannelClickListener())

        // For any locale other than en_GB, the broadcast bundle is loaded and updateTexts relabels
        // the views once it arrives.
        if(!PrefsStore.getLocale(this).equals("en_GB"))
            getTranslator().load("broadcast", this, object : TranslationCallback {
                override fun onLoaded(translations: HashMap<String, String>) {
                    updateTexts()
                }

            })

        val preferences = this.getSharedPreferences("SHARED_PREFERENCE_IO_TAG",Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean("INIT_APP_OPEN_STATUS", true)
        // commit writes the flag synchronously before the method continues.
        editor.commit()

        // Renders the offices already in the local database at once, without waiting for the fetch
        // started above.
        loadChannels()
    }

    /**
     * Navigates to settings view
     */
    inner class SettingsClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val intent = Intent(this@AvailableChannelActivity, SettingsViewActivity::class.java)
            startActivityForResult(intent, settingsRequestCode)
        }
    }


    /**
     * Returns the cached loader or builds it. For en_GB the dialog is made at once from string
     * resources; otherwise this starts a translation load, returns null and builds the dialog in
     * the callback. Example: in a non-English locale onCreate gets null and sets
     * showLoaderPending. When the broadcast bundle arrives, the dialog is built and shown unless
     * the activity is finishing.
     */
    fun getLoader(): LoaderDialog? {
        if(loader == null) {
            if(PrefsStore.getLocale(this) == "en_GB")
                loader = LoaderDialog(this, resources.getString(R.string.loader), resources.getString(R.string.loader_message))
            else {
                getTranslator().load("broadcast",  this, object: TranslationCallback {
                    override fun onLoaded(translations: HashMap<String, String>) {
                        val translator = getTranslator();
                        loader = LoaderDialog(this@AvailableChannelActivity, translator.translate("loader", applicationContext), translator?.translate("loader_message", applicationContext));
                        // isFinishing keeps a dialog from being shown for an activity that is
                        // already closing.
                        if (showLoaderPending && !isFinishing) {
                            showLoaderPending = false
                            loader?.show()
                        }
                    }
                })
            }
        }
        return loader;
    }

    /**
     * A push message for a channel (RefreshBroadcastTask) while the list is in front: the channel
     * list is fetched again, adding the server's new counts, and rebuilt.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            NotificationRequests().fetchChannelList(this@AvailableChannelActivity, false, 0,
                ChannelFetchCallback(0, this@AvailableChannelActivity, PreferenceStore()))
        }
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered only while the activity is resumed and is removed in onPause,
        // so refresh broadcasts are ignored in the background; these two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("refresh-action"))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        super.onPause()
    }

    /**
     * Each call rebuilds the list from TagDatabase with a new OfficeAdapter. With zero offices the
     * list layout is hidden and the empty-state layout is shown instead.
     */
    fun loadChannels(){

        if(recyclerView != null) {
            recyclerView!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        }
        val offices = ArrayList<NotificationOffice>()
        val tagDatabase = TagDatabase(this)

        val officeEntities = tagDatabase.getNotificationOffices()

        if(officeEntities.size > 0 ){
            val submitViewLayout = findViewById<LinearLayout>(R.id.linear)!!
            val noChannelView = findViewById<RelativeLayout>(R.id.linear_no_channel_layout)!!
            submitViewLayout.visibility = LinearLayout.VISIBLE
            noChannelView.visibility = LinearLayout.GONE
            // Copies the database entities into a new ArrayList that is handed to the adapter.
            for (officeEntity in officeEntities) {
                offices.add(officeEntity)
            }

            // Fill the list in the main UI
            val adapter = OfficeAdapter(offices)
            if(recyclerView != null) {
                recyclerView!!.adapter = adapter

            }


            adapter.notifyDataSetChanged()
        } else {
            val submitViewLayout = findViewById<LinearLayout>(R.id.linear)!!
            val noChannelView = findViewById<RelativeLayout>(R.id.linear_no_channel_layout)!!
            submitViewLayout.visibility = LinearLayout.GONE
            noChannelView.visibility = LinearLayout.VISIBLE
        }

    }

    //Shows the join channel dialog
    inner class JoinAvailableChannelClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            JoinChannelDialog(this@AvailableChannelActivity).show()
        }
    }

    override fun showLoading() {

    }

    override fun onTranslationsReady(translations: HashMap<String, String>) {
        updateTexts();
    }

    /**
     * Looks up four views by id and sets each one from its translation key; the views must already
     * be inflated, so this only works after setContentView.
     */
    open fun updateTexts() {
        val translator = getTranslator();
        val joinListText: TextView = findViewById(R.id.textview_join_list)!!
        val heading: TextView = findViewById(R.id.textview_heading)!!
        val joinButton: Button = findViewById(R.id.join_channel)!!
        val noChannels: TextView = findViewById(R.id.textview)!!

        joinListText.setText(translator.translate("channel_list_heading", applicationContext));
        heading.setText(translator.translate("broadcast_heading", applicationContext));
        // The literal substring is removed from the translated join label before display.
        joinButton.setText(translator.translate("join_channel_heading", applicationContext).replace("KATIL", ""));
        noChannels.setText(translator.translate("no_channel", applicationContext));
    }

    override fun onError(error: String) {

    }

    fun getTranslator() : Translator {
        return Translator.getInstance();
    }

    /**
     * super is not called, so Back does not finish this activity; it starts HomeDashboardView with
     * a fixed extra on top of it.
     */
    override fun onBackPressed() {
        val intent = Intent(this,
            HomeDashboardView::class.java)
        intent.putExtra("key", "value")
        startActivity(intent)
    }
}

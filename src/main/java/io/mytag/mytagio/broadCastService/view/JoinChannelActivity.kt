/*
 * Lets the user join a channel by code and lists the channels already stored locally. onCreate
 * records the theme, resets the unopened-message count, marks the app as opened and renders
 * offices from TagDatabase. Submitting shows a loader if one is ready and sends the entered code
 * through NotificationRequests.joinChannel with a JoinResultCallback given this activity.
 * showSnackbar and the JvmField fields are public, so code outside the class can reach them.
 */
package io.mytag.mytagio.broadCastService.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.PrefsStore
import database.TagDatabase
import app.notification.api.NotificationRequests
import app.notification.model.NotificationOffice
import app.notification.ui.OfficeAdapter
import app.join.JoinResultCallback
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator
import app.audit.ui.LoaderDialog
import com.google.android.material.snackbar.Snackbar
import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.dev.R

/**
 * Join available channel list view
 *
 */
class JoinChannelActivity : AppCompatActivity(), TranslationHost {

    @JvmField var joinCodeInput: EditText? = null
    @JvmField var loader: LoaderDialog? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Kept from onCreate so that showSnackbar can choose contrasting colours without reading the
     * preferences again.
     */
    private var isDarkTheme: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set theme based on the preference
        isDarkTheme = if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme)
            true
        } else {
            setTheme(R.style.LightTheme)
            false
        }

        setContentView(R.layout.activity_join_channel)
        supportActionBar!!.hide()
        if(PrefsStore.getLocale(this) == "")
            PrefsStore.setLocale(this, "en_GB")

        joinCodeInput = findViewById<EditText>(R.id.edittext_join_code)
        val submitButton = findViewById<Button>(R.id.submit_button)!!
        recyclerView = findViewById(R.id.recyclerview)

        if(PrefsStore.getLocale(this) != "en_GB")
            getTranslator().load("broadcast", this, object : TranslationCallback {
                override fun onLoaded(translations: HashMap<String, String>) {
                    updateTexts()
                }

            })

        // init unopened message count
        val preferences = this.getSharedPreferences("SHARED_PREFERENCE_IO_TAG",
            Context.MODE_PRIVATE)
        // The count is stored as the string 0, not an int, and it is committed before the open
        // flag.
        var editor = preferences.edit();
        editor.putString("INIT_MSG_COUNT", "0")
        editor.commit()

        // App opened broadcast screen initially
        val editor1 = preferences.edit()
        editor1.putBoolean("INIT_APP_OPEN_STATUS", true)
        editor1.commit()

        loadChannels()

        // Handle submit button click
        submitButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // In a non-English locale the first call returns null while translations load, so
                // the safe call shows nothing on that click; later clicks show the dialog built in
                // the callback.
                getLoader()?.show()


                // The code is sent as typed, including an empty string; there is no check here.
                val code = joinCodeInput?.text.toString()

                NotificationRequests().joinChannel(this@JoinChannelActivity,code,
                                                JoinResultCallback(this@JoinChannelActivity))
            }
        });
    }

    /**
     * Shows a styled snackbar with the message
     * @param message
     */
    fun showSnackbar(message: String) {
        Log.e("sync ", message)
        val submitViewLayout = findViewById<View>(R.id.linearLayout) as LinearLayout
        // Anchored to the linearLayout view; the cast fails if that id is not in this layout.
        val snackbar = Snackbar.make(submitViewLayout, message, Snackbar.LENGTH_LONG)
        // 7000 ms replaces LENGTH_LONG; the same value is set again after show.
        snackbar.duration = 7000
        val snackBarView = snackbar.view
        // Dark theme gives a colorPrimary2 background with backgroundColorBlack text; light theme
        // gives a backgroundColorBlack background with textColorWhite text.
        snackBarView.setBackgroundColor(if (isDarkTheme) ContextCompat.getColor(this@JoinChannelActivity.applicationContext, R.color.colorPrimary2) else ContextCompat.getColor(this@JoinChannelActivity.applicationContext, R.color.backgroundColorBlack))
        val textView = snackBarView.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setTextColor(if(!isDarkTheme) ContextCompat.getColor(this@JoinChannelActivity.applicationContext, R.color.textColorWhite) else ContextCompat.getColor(this@JoinChannelActivity.applicationContext, R.color.backgroundColorBlack))
        textView.textSize = 12.0f
        // Allows up to 20 lines at 12sp so that long messages are shown in full.
        textView.maxLines = 20

        // textAlignment is only available from API 23 (M); older devices centre the text with
        // gravity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        } else {
            textView.gravity = Gravity.CENTER_HORIZONTAL
        }

        snackbar.show()
        snackbar.duration = 7000

    }

    /**
     * Caches the dialog. For en_GB it is built at once from resources; any other locale loads the
     * common bundle, and this returns null until the callback builds the dialog.
     */
    fun getLoader(): LoaderDialog? {
        if(loader == null) {
            if(PrefsStore.getLocale(this) == "en_GB")
                loader = LoaderDialog(this, resources.getString(R.string.loader), resources.getString(R.string.loader_message))
            else {
                getTranslator().load("common", this, object: TranslationCallback {
                    override fun onLoaded(translations: HashMap<String, String>) {
                        val translator = getTranslator();
                        loader = LoaderDialog(this@JoinChannelActivity, translator.translate("loader", this@JoinChannelActivity), translator?.translate("loader_message", this@JoinChannelActivity));
                    }
                })
            }
        }
        return loader;
    }

    /**
     *  Load channels from local cache and mapped into views
     */
    fun loadChannels(){

        if(recyclerView != null) {
            recyclerView!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        }
        val offices = ArrayList<NotificationOffice>()
        val tagDatabase = TagDatabase(this)

        val officeEntities = tagDatabase.getNotificationOffices()

        // With zero offices the list container is hidden, and this screen has no separate
        // empty-state view.
        if(officeEntities.size > 0 ) {
            val submitViewLayout = findViewById<LinearLayout>(R.id.linear)!!
            submitViewLayout.visibility = LinearLayout.VISIBLE
            for (officeEntity in officeEntities) {
                offices.add(officeEntity)
            }

            // Fill the list in the main UI
            val adapter = OfficeAdapter(offices)
            if(recyclerView != null) {
                recyclerView!!.adapter = adapter
            }

        } else {
            val submitViewLayout = findViewById<LinearLayout>(R.id.linear)!!
            submitViewLayout.visibility = LinearLayout.GONE
        }

    }

    override fun showLoading() {

    }

    override fun onTranslationsReady(translations: HashMap<String, String>) {
        updateTexts();
    }

    /**
     * Sets five labels from broadcast translation keys, including the hint of the code field; this
     * runs after the translation load started in onCreate.
     */
    open fun updateTexts() {
        val translator = getTranslator();
        val joinListText: TextView = findViewById(R.id.textview_join_list)!!
        val joinButton: TextView = findViewById(R.id.textview_join_head)!!
        val description: TextView = findViewById(R.id.description)!!
        val joinCode: EditText = findViewById(R.id.edittext_join_code)!!
        val submitButton: Button = findViewById(R.id.submit_button)!!

        joinListText.setText(translator.translate("channel_list_heading", applicationContext));
        joinButton.setText(translator.translate("join_channel_heading", applicationContext));
        description.setText(translator.translate("join_channel_description", applicationContext));
        joinCode.setHint(translator.translate("join_channel_text_note", applicationContext));
        submitButton.setText(translator.translate("join_channel_submit", applicationContext));
    }

    override fun onError(error: String) {

    }

    fun getTranslator() : Translator {
        return Translator.getInstance();
    }

    /**
     * super is not called, so this activity stays on the stack beneath the newly started
     * HomeDashboardView.
     */
    override fun onBackPressed() {
        val intent = Intent(this,
            HomeDashboardView::class.java)
        intent.putExtra("key", "value")
        startActivity(intent)
    }
}

/*
 * Shows the end-of-shift screen for a POL tag and sends the END swipe to the server. onCreate
 * applies the saved theme and reads the tag's note, property name and url from TagDatabase. It
 * fills the labels, translating them through the "pol" dictionary for locales other than en_GB.
 * Tapping end shift shows the loader and disables the button. When the offline preference is on
 * and a connection is present, it queues an authorized POST whose outcome reaches
 * PolEndResponseHandler; every other path reports a failure to that same handler. Back and the
 * settings icon both open HomeDashboardView.
 */
package io.mytag.mytagio.polModule

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.pol.PolEndResponseHandler
import app.network.PayloadBuilder
import app.network.AuthorizedRequest
import app.network.ErrorListener
import app.network.ResponseListener
import app.pol.sync.json.ForwardingCallback
import app.pol.sync.json.PatrolSyncer
import app.config.AppConfig
import database.TagDatabase
import app.survey.model2.TagRecord
import app.api.PrefsStore
import app.analytics.Analytics
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator
import app.audit.ui.LoaderDialog
import app.media.AppHelper
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar
import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.dev.R
import org.json.JSONObject

class POLEndActivity : AppCompatActivity(), TranslationHost {
    //Variables
    var isDarkTheme: Boolean = false
    //Variables
    //Views
    var tagIdView: TextView? = null
    lateinit var checkedBackText: TextView
    lateinit var settingsIcon: ImageView
    var endShiftButton: Button? = null
    // Property details
    var tagId: String = ""
    var tagNote: String = ""
    var propertyName: String = ""
    var tagUrl: String = ""

    // Loader
    private var loader: LoaderDialog? = null
    private var loaderShown = false
    /**
     * Created on the first end-shift request and reused, so onDestroy has one queue to stop.
     */
    private var endRequestQueue: RequestQueue? = null

    override fun showLoading() {
    }

    override fun onTranslationsReady(translations: HashMap<String, String>?) {
    }

    override fun onError(errorMessage: String?) {
    }

    /**
     * Stops the queue's dispatchers, so requests still waiting are not processed once the screen
     * is gone.
     */
    override fun onDestroy() {
        endRequestQueue?.stop()
        super.onDestroy()
    }

    /**
     * super is not called, so back does not finish this activity; HomeDashboardView is started on
     * top of it instead.
     */
    override fun onBackPressed() {
        val intent = Intent(this@POLEndActivity, HomeDashboardView::class.java)
        startActivity(intent)
    }

    /**
     * Save the swipe to the local DB
     */
    fun saveSwipe(newSwipe: TagRecord) {
        try {
            // The status is fixed at true, so every swipe is saved with status true. Exceptions
            // are printed and dropped, and the caller gets no sign that a save failed.
            val REALTIME_AVAILABLE = true
            val dbHelper = TagDatabase(this@POLEndActivity)
            val status = REALTIME_AVAILABLE
            dbHelper.saveSwipe(status, newSwipe)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("ResourceAsColor")
    fun showSnackbar(msg: String) {
        // Each message is also logged at error level under the tag "sync ".
        Log.e("sync " , msg)
        val coordinatorLayout = findViewById<LinearLayout>(R.id.coordinatorLayout)!!
        val snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG)
        // 7000 ms replaces LENGTH_LONG; it is set again after show().
        snackbar.duration = 7000
        // Background and text colours swap with isDarkTheme, so the text contrasts with its
        // background in both themes.
        snackbar.view.setBackgroundColor(if (isDarkTheme) ContextCompat.getColor(applicationContext, R.color.colorPrimary2) else ContextCompat.getColor(applicationContext, R.color.backgroundColorBlack))

        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)!!
        textView.setTextColor(ContextCompat.getColor(applicationContext, if (isDarkTheme) R.color.backgroundColorBlack else R.color.textColorWhite))
        textView.textSize = 12f
        // Up to 20 lines, so long failure messages are not cut short.
        textView.maxLines = 20
        // Below M the text is centred through gravity instead of textAlignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        } else {
            textView.gravity = Gravity.CENTER_HORIZONTAL
        }
        snackbar.show()
        snackbar.duration = 7000
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme
        if (PrefsStore.getThemeStatus(this@POLEndActivity)) {
            setTheme(R.style.DarkTheme)
            isDarkTheme = true
        } else {
            setTheme(R.style.LightTheme)
            isDarkTheme = false
        }

        setContentView(R.layout.activity_p_o_l_end)

        // Action bar
        val actionBar = supportActionBar
        actionBar!!.hide()

        // Initialization
        if (PrefsStore.getLocale(this) == "") {
            PrefsStore.setLocale(this, "en_GB")
        }

        // Retrieve tagId from intent and fetch related details from DB
        tagId = intent.getStringExtra("tagId").toString()
        val db = TagDatabase(this@POLEndActivity)
        val tagDetails = db.getPolTag(tagId)
        tagNote = tagDetails.tagNote

        val propDetails = db.getPolTag(tagId)
        propertyName = propDetails.propertyName

        val tagUrlDetails = db.getPolTag(tagId)
        tagUrl = tagUrlDetails.tagUrl

        val descriptionView = findViewById<TextView>(R.id.description)
        tagIdView = findViewById(R.id.textview_tag_id)
        checkedBackText = findViewById(R.id.checkback)!!
        endShiftButton = findViewById(R.id.end_shift)
        settingsIcon = findViewById(R.id.imageview_header_inner_settings)!!

        settingsIcon.setOnClickListener {
            onBackPressed()
        }

        if (PrefsStore.getLocale(this) != "en_GB") {
            // The heading and button keep the layout's text until the "pol" dictionary loads.
            Translator.getInstance().load("pol", this, object : TranslationCallback {
                override fun onLoaded(dictionary: HashMap<String, String>?) {
                    val translator = Translator.getInstance()
                    val heading = findViewById<TextView>(R.id.textview_heading)!!
                    val endButton = findViewById<Button>(R.id.end_shift)!!
                    heading.text = translator.translate("pol_heading", applicationContext)
                    endButton.text = translator.translate("text_end_shift", applicationContext)
                }
            })
        }

        // Shown as "<tagId> , <tagNote>", e.g. tag T12 with note Gate gives "T12 , Gate".
        tagIdView?.text = "$tagId , $tagNote"

        if (PrefsStore.getLocale(this) == "en_GB") {
            // The date comes from INIT_POL_CHECK_DATE in shared preferences; if the key is unset,
            // the label is followed by an empty string.
            checkedBackText.text = "Check back in by:  " +
                    getSharedPreferences("SHARED_PREFERENCE_IO_TAG", MODE_PRIVATE)
                        .getString("INIT_POL_CHECK_DATE", "")
        } else {
            // This second "pol" load fills only the check-back line. The translated label and the
            // date are joined by one space.
            Translator.getInstance().load("pol", this, object : TranslationCallback {
                override fun onLoaded(dictionary: HashMap<String, String>?) {
                    val translator = Translator.getInstance()
                    checkedBackText.text = translator.translate("pol_check", applicationContext) + " " +
                            getSharedPreferences("SHARED_PREFERENCE_IO_TAG", MODE_PRIVATE)
                                .getString("INIT_POL_CHECK_DATE", "")
                }
            })
        }

        endShiftButton?.setOnClickListener {
            // loaderShown is set right after show(), so a translation arriving later in getLoader
            // cannot replace the dialog on screen. Disabling the button stops further taps from
            // queueing another request.
            getLoader()?.show()
            loaderShown = true
            endShiftButton!!.isEnabled = false
            val patrolSyncer = PatrolSyncer()
            // The payload takes propertyName in the property-id slot and tagNote as the question
            // title, both loaded in onCreate.
            val endPropertyId = propertyName
            val endTaggedId = tagId
            val endQuestionTitle = tagNote
            val deviceTimestamp: String = PrefsStore.getSyncTimestamp(this@POLEndActivity)
            val responseHandler = PolEndResponseHandler(this@POLEndActivity)
            val isOfflineModeEnabled = PrefsStore.getUserOfflinePreference(this@POLEndActivity)
            // A request is sent only when the offline preference is on and a connection is
            // present. With the preference off or no connection, the handler gets a failure result
            // at once and no network call is made.
            if (isOfflineModeEnabled) {
                if (AppHelper.isInternetAvailable(this@POLEndActivity)) {
                    try {
                        val jsonObject = JSONObject()
                        val contextualReq = PayloadBuilder().buildSwipeInfo(this@POLEndActivity, endPropertyId, endTaggedId, endQuestionTitle, deviceTimestamp, "END")
                        val forwardingCallback = ForwardingCallback(responseHandler)
                        val endUrl: String = AppConfig.Endpoints.endPolShiftEndpoint
                        try {
                            val endShiftRequest = AuthorizedRequest(
                                this@POLEndActivity, Request.Method.POST, endUrl, contextualReq, forwardingCallback,
                                Request.Method.POST, endUrl, contextualReq,
                                ResponseListener<JSONObject>(forwardingCallback),
                                ErrorListener(forwardingCallback)
                            )
                            // 8000 ms initial timeout, 2 retries, backoff multiplier 1. Volley
                            // adds timeout × multiplier after each failure, so the attempts wait 8
                            // s, 16 s and 32 s, about 56 s at most.
                            endShiftRequest.setRetryPolicy(DefaultRetryPolicy(8000, 2, 1f))
                            val requestQueue = endRequestQueue ?: Volley.newRequestQueue(this@POLEndActivity).also { endRequestQueue = it }
                            // Caching is off, so every END request goes to the network.
                            endShiftRequest.setShouldCache(false)
                            requestQueue.add(endShiftRequest)
                        } catch (e: Exception) {
                            Analytics.logException(e)
                            forwardingCallback.onResult(false, "Failed, Exception")
                        }
                    } catch (e: Exception) {
                        responseHandler.onResult(false,"Failed with unknown error" + e.localizedMessage )
                    }

                } else {
                    responseHandler.onResult(false, "Failed.Please check your internet")
                }
            } else {
                responseHandler.onResult(false, "Failed with unknown error")
            }
        }
    }

    /**
     * Creates the loader lazily. For locales other than en_GB, the English loader is returned at
     * first and replaced once the "pol" translations load, unless it has been shown. A dialog
     * already shown stays the stored instance.
     */
    fun getLoader(): LoaderDialog? {
        if (loader == null) {
            loader = LoaderDialog(this@POLEndActivity, resources.getString(R.string.loader), resources.getString(R.string.loader_message))
            if (PrefsStore.getLocale(this) == "en_GB") {
                loader = LoaderDialog(this@POLEndActivity, resources.getString(R.string.loader), resources.getString(R.string.loader_message))
            } else {
                // A load starts only while loader is still null, so after the first call getLoader
                // returns the stored dialog without another request.
                Translator.getInstance().load("pol", this@POLEndActivity, object : TranslationCallback {
                    override fun onLoaded(dictionary: HashMap<String, String>?) {
                        val translator = Translator.getInstance()
                        if (!loaderShown) loader = LoaderDialog(this@POLEndActivity,
                            translator.translate("loader", applicationContext),
                            translator.translate("loader_message", applicationContext))
                    }
                })
            }
        }
        return loader
    }
}

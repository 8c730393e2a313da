/*
 * Asks the user to confirm a patrol progress step and records the answer against the tag in
 * TagDatabase. Yes clears the tag's schedule and swipe flags and opens PatrolCommentDialog, then
 * passes its 104 or 107 result back to this dialog's caller. No sets both flags and returns 104
 * with the tag url straight away. Extras from the launching intent are kept in fields so they can
 * be forwarded to the next screen.
 */
package io.mytag.mytagio.others

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.TextView
import database.TagDatabase
import app.api.PrefsStore
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator
import io.mytag.mytagio.dev.R
import org.json.JSONException

class PatrolProgressDialog : Activity(), TranslationHost {

    /**
     * Copied from the launching intent in onCreate and null when an extra is absent; tagId keys
     * the database updates and all of them are forwarded to PatrolCommentDialog.
     */
    var tagId: String? = null
    var url: String? = null
    var patrolId: String? = null
    var propertyId: String? = null
    var questionTitle: String? = null
    var tagNote: String? = null
    /**
     * Read with NO_FLAG as the default, so a missing missedpoints extra is forwarded as 0.
     */
    private var missedPoints: Int = 0

    lateinit var saveButton: Button
    lateinit var cancelButton: Button
    lateinit var syncTextView: TextView

    lateinit var headingView: TextView

    /**
     * The TranslationHost callbacks do nothing here; the labels are set directly in onCreate.
     */
    override fun showLoading() {
    }

    override fun onTranslationsReady(translations: HashMap<String, String>?) {
    }

    override fun onError(errorMessage: String?) {
    }

    /**
     * Only result codes 107 and 104 that carry data are passed on to this dialog's caller, and
     * this dialog then closes too. Any other result, or a null data intent, leaves the dialog
     * open. The request code is not checked, so a result from any child is handled the same way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 107 && data != null) {
            setResult(resultCode, data)
            finish()
        } else if (resultCode == 104 && data != null) {
            setResult(resultCode, data)
            finish()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_patrol_progress_dialog)
        // For any locale other than en_GB the "pop" dictionary is requested, and the callback
        // relabels the four views when it arrives.
        if (!PrefsStore.getLocale(this).equals("en_GB")) {
            Translator.getInstance().load("pop", this, object : TranslationCallback {
                override fun onLoaded(dictionary: HashMap<String, String>?) {
                    val translator = Translator.getInstance()
                    saveButton.text = translator.translate("button_yes", applicationContext)
                    cancelButton.text = translator.translate("button_no", applicationContext)
                    headingView.text = translator.translate("patrol_progress_head", applicationContext)
                    syncTextView.text = translator.translate("patrol_progress_text", applicationContext)
                }
            })
        }
        saveButton = findViewById(R.id.button_save)!!
        cancelButton = findViewById(R.id.button_cancel)!!
        headingView = findViewById(R.id.start_head)!!
        syncTextView = findViewById(R.id.text_sync)!!
        val text_medium = Typeface.createFromAsset(assets, "font/Montserrat-Medium.ttf")
        val text_semibold = Typeface.createFromAsset(assets, "font/Montserrat-SemiBold.ttf")
        headingView.typeface = text_semibold
        syncTextView.typeface = text_medium
        tagId = intent.getStringExtra("tagid")
        url = intent.getStringExtra("url")
        patrolId = intent.getStringExtra("patrolid")
        propertyId = intent.getStringExtra("propertyId")
        questionTitle = intent.getStringExtra("questionTitle")
        tagNote = intent.getStringExtra("tagNote")
        missedPoints = intent.getIntExtra("missedpoints", NO_FLAG)

        // Applies the Translator's current translations at once, without waiting for the load
        // callback above.
        if (!PrefsStore.getLocale(this).equals("en_GB")) {
            saveButton.text = Translator.getInstance().translate("button_yes", applicationContext)
            cancelButton.text = Translator.getInstance().translate("button_no", applicationContext)
            headingView.text = Translator.getInstance().translate("patrol_progress_head", applicationContext)
            syncTextView.text = Translator.getInstance().translate("patrol_progress_text", applicationContext)
        }

        // Yes: the flags are written before PatrolCommentDialog opens. It gets the same extras
        // (stagid passed on unchanged) plus tagStatus "progress", and its result comes back
        // through onActivityResult.
        saveButton.setOnClickListener {
            try {
                val dbHelper = TagDatabase(this@PatrolProgressDialog)
                dbHelper.updateScheduleStatus(tagId,"FALSE")
                dbHelper.updatePatrolSwipeState(tagId,"false")
                val intent = Intent(applicationContext, PatrolCommentDialog::class.java)
                intent.putExtra("tagid", tagId)
                intent.putExtra("url", url)
                intent.putExtra("missedpoints", missedPoints)
                intent.putExtra("patrolid", patrolId)
                intent.putExtra("propertyId", propertyId)
                intent.putExtra("tagStatus", "progress")
                intent.putExtra("questionTitle", questionTitle)
                intent.putExtra("tagNote", tagNote)
                intent.putExtra("stagid", this@PatrolProgressDialog.intent.getStringExtra("stagid"))
                startActivityForResult(intent, 3)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // No writes TRUE/true first and returns a result only when url is non-null. With a null
        // url the flags are still written, but the dialog stays open.
        cancelButton.setOnClickListener {
            val dbHelper = TagDatabase(this@PatrolProgressDialog)
            dbHelper.updateScheduleStatus(tagId,"TRUE")
            dbHelper.updatePatrolSwipeState(tagId,"true")
            url?.let {
                val data = Intent().apply {
                    putExtra("url", it)
                    putExtra("popIdentifier", true)
                    putExtra("isSwipe", "true")
                }
                // 104 is also a code that onActivityResult forwards, so the caller gets the same
                // code whether No is tapped here or the comment dialog returns 104.
                setResult(104, data)
                finish()
            }
        }
        // Taps outside the window do not close the dialog, so it needs an answer or the back key.
        setFinishOnTouchOutside(false)
    }

    companion object {
        /**
         * Default for the missedpoints extra.
         */
        const val NO_FLAG = 0
    }
}

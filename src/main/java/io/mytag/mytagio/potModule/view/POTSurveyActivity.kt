/*
 * Loads the questionnaire for the tag named in the launching intent from the local TagDatabase,
 * parses it with Gson into QuestionSets, and hands the first survey to a SurveyAdapter that fills
 * the recycler view. Camera, picker and drawing results come back through onActivityResult and are
 * routed to the adapter by request code. Submission goes through processSurveyAnswer: it uploads
 * the attachment paths, then an optional redirectUrl file, then calls uploadSurveyAnswer, whose
 * callback shows a success or failure snackbar and opens HomeDashboardView one second later. For
 * locales other than en_GB, messages and loader text come from Translator callbacks instead of
 * string resources. Permissions are requested in onCreate, and any that remain ungranted reveal
 * noPermissionLayout, whose buttons are wired through ButtonClickListener.
 */
package io.mytag.mytagio.potModule.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.MediaUploader
import app.api.PrefsStore
import database.TagDatabase
import app.media.AppHelper
import app.media.MediaUtils
import app.network.PayloadBuilder
import app.network.ServiceRequester
import app.pot.model.PotSyncTask
import app.server.ServerPathResponseHandler
import app.server.SurveySaveCallback
import app.pot.ui.PotSurveyTranslationCallback
import app.survey.model2.SurveyQuestion
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator
import app.audit.ui.LoaderDialog
import app.audit.ui.ResultCallback
import app.audit.ui.SurveyAdapter
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.activity.WebViewActivity
import io.mytag.mytagio.dev.R
import io.mytag.mytagio.surveyModels.QuestionSets
import io.mytag.mytagio.surveyModels.Survey
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * This Activity creates the views for the questions of the questionnaire stored in the local
 * database for the given tag.
 * It uses SurveyAdapter as an adapter for creating views.
 * */

class POTSurveyActivity : AppCompatActivity(), TranslationHost {

    /**
     * Set in onCreate from PrefsStore.getThemeStatus before the layout is inflated. showSnackbar
     * reads it to swap its background and text colours.
     */
    private var isDarkTheme = false
    /**
     * Read from the "tagid" extra. It is the key for database.getAssociatedTag, which supplies the
     * ids used to find the stored question set.
     */
    private var tagId: String? = ""
    private var url: String? = ""
    /**
     * Read from the "redirectURL" extra. ButtonClickListener index 4 opens it in WebViewActivity
     * only when it is not null.
     */
    private var redirectUrl: String? = ""
    private var taskType: String? = ""
    /**
     * Generated once per onCreate by AppHelper.generateUniqueId and passed to SurveyAdapter.
     */
    private var deviceId: String = ""
    @JvmField var potDescription: String = ""

    /**
     * Replaced by the Gson result in onCreate. Only the survey at DEFAULT_INDEX is ever read.
     */
    private var questionSets: QuestionSets = QuestionSets()
    /**
     * Created lazily by getLoader and then reused. It stays null until that first creation
     * finishes.
     */
    private var loader: LoaderDialog? = null
    /**
     * Holds the "finalFile" extra from a drawing result, or the display name of a picked image.
     */
    private var finalFilePath: String? = ""

    private var videoFileName: String? = ""
    private var documentFileName: String? = ""
    /**
     * Null until onCreate has parsed the survey. onActivityResult checks it, or calls it with ?.,
     * before forwarding any result.
     */
    private var questionAdapter: SurveyAdapter? = null

    private var questionRecyclerView: RecyclerView? = null
    /**
     * A value of "1" makes the success message append nextRunDate and two extra sentences. Any
     * other value, including null, gives the short message.
     */
    private var closedSchedule: String? = ""
    private var nextRunDate: String? = ""

    private var settingsIcon: ImageView? = null
    private var logoIcon: ImageView? = null
    private var webIcon: ImageView? = null
    /**
     * Looked up again on every showSnackbar call rather than once in onCreate.
     */
    lateinit var coordinatorLayout: CoordinatorLayout

    /**
     * Request code for the camera capture. onActivityResult answers it with
     * questionAdapter.onImageCaptured. The results for codes 100, 10005 and 10006 are matched by
     * literal numbers there instead.
     */
    private val IMAGE_REQUEST_CODE = 200
    /**
     * Request code for the file picker. The MIME type of the returned uri decides whether it is
     * handled as a photo, a video or a document.
     */
    private val FILE_REQUEST_CODE = 201
    /**
     * Used for the permission request in onCreate. onRequestPermissionsResult handles every code
     * in its per-permission loop.
     */
    private val PERMISSION_REQUEST_CODE = 101
    private lateinit var noPermissionLayout: LinearLayout
    private lateinit var noPermissionButton: Button
    private lateinit var cancelButton: Button

    /**
     * Filled in onCreate with each entry of requiredPermissions that is not granted. Only the
     * LEGACY_PERMISSION_REQUEST_CODE branch of onRequestPermissionsResult reads it.
     */
    private var missingPermissions: ArrayList<String>? = null
    private val deniedPermissions = ArrayList<String>()

    /**
     * CAMERA plus two storage permissions chosen by API level. This matches the set that
     * ButtonClickListener index 2 checks before hiding noPermissionLayout.
     */
    private val requiredPermissions: ArrayList<String> = ArrayList()

    /**
     * Only results that carry this code rebuild deniedPermissions. The request made in onCreate
     * uses PERMISSION_REQUEST_CODE instead.
     */
    private val LEGACY_PERMISSION_REQUEST_CODE = 107

    companion object {
        /**
         * Index of the single survey taken from surveyArrayList. An empty list makes the lookup
         * throw, and onCreate catches that as a generic Exception and finishes.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Passed to SurveyAdapter.onSignOffMediaSelected to say what kind of file was picked.
     */
    enum class AttachmentType { NONE, PHOTO, VIDEO, DOC }

    /**
     * Logs the message, then shows a long snackbar on coordinatorLayout. The dark theme gives a
     * colorPrimary2 background with backgroundColorBlack text, and the light theme gives a
     * backgroundColorBlack background with textColorWhite text. Because the layout is looked up on
     * each call, the method works anywhere after setContentView.
     */
    @SuppressLint("ResourceAsColor")
    fun showSnackbar(message: String) {
        Log.e("sync ", message)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)!!
        coordinatorLayout.minimumHeight = 100
        val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
        val snackbarView: View = snackbar.view
        snackbarView.setBackgroundColor(
            if (isDarkTheme) {
                ContextCompat.getColor(applicationContext, R.color.colorPrimary2)
            } else {
                ContextCompat.getColor(applicationContext, R.color.backgroundColorBlack)
            }
        )

        // Access the TextView from the Snackbar layout
        val textView: TextView = snackbarView.findViewById(R.id.snackbar_text)!!
        val textColor = if (isDarkTheme) {
            R.color.backgroundColorBlack
        } else {
            R.color.textColorWhite
        }
        textView.setTextColor(
            ContextCompat.getColor(
                applicationContext,
                textColor
            )
        )
        textView.textSize = 14f
        // Center horizontally the text inside the TextView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        } else {
            textView.gravity = Gravity.CENTER_HORIZONTAL
        }
        snackbar.show()
    }

    /**
     * Submits a stored answer only when the user offline preference is true and AppHelper reports
     * a connection. Every other path calls responseHandler with false directly. Either way the
     * outcome reaches responseHandler, which hides the loader, shows a message and then returns to
     * the dashboard.
     */
    fun uploadSurveyAnswer(signOffSurveyAnswer: PotSyncTask) {
        val logMessage = "surveyAnswer $signOffSurveyAnswer"
        val numberOfRetry = 50.toString()

        // Shared by every outcome of this method. success chooses the success or failure message.
        // resultObject is never read here, so the text passed in the failure calls below only
        // identifies the branch in the code.
        val responseHandler = object : ResultCallback {
            override fun onResult(success: Boolean, resultObject: Any?) {
                if (success) {
                    getLoader()?.hide()
                    // For a non-English locale, the message is built in LanguageLoadCallback index
                    // 0 once the "pot" translations have been loaded.
                    if (PrefsStore.getLocale(this@POTSurveyActivity) != "en_GB") {

                        var translator = Translator.getInstance()
                        translator.load(
                            "pot",
                            this@POTSurveyActivity,
                            LanguageLoadCallback(0, this@POTSurveyActivity)
                        )
                    } else {
                        var msg: String
                        // With closedSchedule "1", the message is four parts joined by single
                        // spaces: the success text, the due-date text, nextRunDate and the
                        // criteria text.
                        if (closedSchedule == "1") {
                            msg = resources.getString(R.string.pot_text_successfully) + " " +
                                    resources.getString(R.string.pot_but_next_due_date_still) + " " +
                                    nextRunDate + " " +
                                    resources.getString(R.string.pot_based_on_the_criteria_at_last_sync)
                        } else {
                            msg = resources.getString(R.string.pot_text_successfully)
                        }
                        showSnackbar(msg)

                    }
                } else {
                    getLoader()?.hide()
                    var msg = resources.getString(R.string.qn_failed)
                    // The failure message for other locales comes from LanguageLoadCallback index
                    // 1 after the "survey" translations load.
                    if (PrefsStore.getLocale(this@POTSurveyActivity) != "en_GB") {
                        var translator = Translator.getInstance()
                        translator.load(
                            "survey",
                            this@POTSurveyActivity,
                            LanguageLoadCallback(1, this@POTSurveyActivity)
                        )
                    } else {
                        msg = resources.getString(R.string.qn_failed)
                        showSnackbar(msg!!)
                    }
                }
                // Runs after either branch. It gives the snackbar one second and then starts
                // HomeDashboardView without finishing this activity.
                Handler().postDelayed({
                    val i = Intent(this@POTSurveyActivity, HomeDashboardView::class.java)
                    startActivity(i)
                }, 1000)
            }

        }

        // A false preference reports failure at once, without checking the network or building a
        // payload.
        if (PrefsStore.getUserOfflinePreference(this)){
            if (AppHelper.isInternetAvailable(this)) {

                try {
                    val serviceRequester = ServiceRequester()
                    val params = JSONObject()
                    val payloadBuilder = PayloadBuilder()
                    // SurveySaveCallback wraps the answer together with responseHandler. The
                    // submission result therefore comes back through the same handler as the local
                    // failures below.
                    val surveySaveCallback = SurveySaveCallback(
                        signOffSurveyAnswer,
                        this,
                        responseHandler
                    )

                    serviceRequester.submitSignOffSurvey(
                        payloadBuilder.buildSignOffSurvey(
                            this,
                            true,
                            signOffSurveyAnswer
                        ), this, surveySaveCallback
                    )
                } catch (ex: Exception) {
                    ex.localizedMessage
                    // Any exception thrown while the payload is built or sent becomes a failure
                    // result, with the exception message appended to the text.
                    responseHandler.onResult(false, "Failed with unknown error" + ex.localizedMessage)
                }
            } else {
                responseHandler.onResult(false, "Failed.Please check your internet")
            }
        }else {
            responseHandler.onResult(false, "Failed with unknown error")
        }

    }

    /**
     * Builds the translated snackbar text for uploadSurveyAnswer after Translator.load finishes.
     * Index 0 mirrors the en_GB success message with translated keys, and index 1 shows the
     * translation of "qn_submit" for a failure. Any other index throws NullPointerException.
     */
    class LanguageLoadCallback(var index: Int, var activity: POTSurveyActivity) : TranslationCallback {
        override fun onLoaded(translations: HashMap<String, String>) {
            when (index) {
                0 -> {
                    val translator = Translator.getInstance()
                    val msg: String
                    // Reads the activity's private closedSchedule and nextRunDate, which a nested
                    // class may access. The same "1" rule as the en_GB branch applies.
                    if (activity.closedSchedule == "1") {
                        msg = translator.translate("pot_text_successfully", activity.applicationContext) + " " +
                                translator.translate("pot_but_next_due_date_still", activity.applicationContext) + " " +
                                activity.nextRunDate + " " +
                                translator.translate("pot_based_on_the_criteria_at_last_sync", activity.applicationContext)
                    } else {
                        msg = translator.translate("pot_text_successfully", activity.applicationContext)
                    }
                    activity.showSnackbar(msg)

                }
                1 -> {
                    val translator = Translator.getInstance()
                    val msg: String = translator.translate("qn_submit", activity.applicationContext)
                    activity.showSnackbar(msg)

                }
                else -> {
                    throw NullPointerException()
                }
            }

        }
    }

    /**
     * Sends a stored sign-off answer in three steps: upload every attachment path from
     * mytagId (the attachment list), then upload the sign-off document in redirectUrl if it is set,
     * then submit the record. The loader
     * shown here is hidden by the submission result or by an upload failure branch.
     */
    fun processSurveyAnswer(id: Long) {
        // Loads the answer row by id. Both the attachment list in mytagId and the optional
        // redirectUrl come from this single record.
        var database = TagDatabase(this)
        val surveyAnswer = database.getSignOffAnswer(id)
        val logMessage = "surveyAnswer $surveyAnswer"
        val src = surveyAnswer.mytagId
        getLoader()?.show()

        var uploader = MediaUploader(this)
        var fileList = ArrayList<String>()
        // An unparsable attachment list ends up in the catch below. Whatever paths were collected
        // before the exception, possibly none, are still passed to uploadFiles.
        try {
            // mytagId is parsed as a JSON array of objects. For example,
            // [{"path":"/a.jpg"},{"path":"/b.mp4"}] yields fileList ["/a.jpg", "/b.mp4"].
            var jsonArray = JSONArray(surveyAnswer.mytagId)
            var lengthOf = jsonArray.length()

            for (index in 0..lengthOf - 1) {

                Log.d("surveyAnswer 5", "$jsonArray")

                Log.d("surveyAnswer 6", "" + jsonArray.getJSONObject(index))
                // An entry without a "path" key is skipped.
                Log.d("surveyAnswer 7", "" + jsonArray.getJSONObject(index).optString("path"))
                if ((jsonArray.getJSONObject(index).toString() != "null" ||
                    jsonArray.getJSONObject(index).toString() != "{}") &&
                    jsonArray.toString() != "[{}]"
                ) {
                    Log.d("surveyAnswer 7", "" + jsonArray.getJSONObject(index).optString("path"))
                    if (jsonArray.getJSONObject(index).has("path")) {
                        fileList.add(jsonArray.getJSONObject(index).getString("path"))
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
        // The attachment upload counts as successful only when success is true and resultObject is
        // non-null. Otherwise the loader is hidden, qn_fail is shown and the dashboard opens after
        // one second.
        uploader.uploadFiles(fileList, object : ResultCallback {
            override fun onResult(success: Boolean, resultObject: Any?) {
                if (success && resultObject != null) {
                    // Only a non-empty redirectUrl triggers the second upload. Without one, the
                    // answer is submitted as it is.
                    if (!surveyAnswer.redirectUrl.isNullOrEmpty()) {
                        val numberOfRetry = 50.toString()
                        val src = surveyAnswer.redirectUrl!!
                        // If the offline preference is false or there is no connection, the answer
                        // is submitted with its local redirectUrl unchanged and no document upload
                        // is attempted.
                        if (PrefsStore.getUserOfflinePreference(this@POTSurveyActivity)) {
                            if (AppHelper.isInternetAvailable(this@POTSurveyActivity)) {
                                val mediaUploader = MediaUploader(this@POTSurveyActivity)
                                mediaUploader.uploadFile(src, ServerPathResponseHandler(
                                    object : ResultCallback {
                                        override fun onResult(
                                            success: Boolean,
                                            resultObject: Any?
                                        ) {

                                            if (success && resultObject != null) {
                                                // The server path returned by the upload replaces
                                                // the local redirectUrl and is saved before anything
                                                // is submitted.
                                                surveyAnswer.redirectUrl = resultObject.toString()
                                                TagDatabase(this@POTSurveyActivity).saveSignOffAnswer(
                                                    false,
                                                    surveyAnswer,
                                                    true
                                                )

                                                // The row is read back by the same id, so
                                                // uploadSurveyAnswer receives the record as it was
                                                // stored, including the server path.
                                                val surveyAnswer2 = TagDatabase(this@POTSurveyActivity).getSignOffAnswer(id)
                                                val uploadedPath = surveyAnswer2.redirectUrl
                                                uploadSurveyAnswer(surveyAnswer2)
                                            } else {
                                                // A failed document upload is handled like a failed
                                                // attachment upload. The answer is not submitted in
                                                // this case.
                                                getLoader()?.hide()
                                                showSnackbar(resources.getString(R.string.qn_fail))
                                                Handler().postDelayed({
                                                    val i = Intent(this@POTSurveyActivity, HomeDashboardView::class.java)
                                                    startActivity(i)
                                                }, 1000)
                                            }
                                        }
                                    }))
                            } else {
                                uploadSurveyAnswer(surveyAnswer)
                            }
                        } else {
                            uploadSurveyAnswer(surveyAnswer)
                        }
                    } else {
                        uploadSurveyAnswer(surveyAnswer)
                    }
                } else {
                    getLoader()?.hide()

                    showSnackbar(resources.getString(R.string.qn_fail)!!)
                    Handler().postDelayed({
                        var i = Intent(this@POTSurveyActivity, HomeDashboardView::class.java)
                        startActivity(i)
                    }, 1000)
                }

            }
        })
    }

    /**
     * Branches are chosen by requestCode alone. The whole body sits in a try block, so any
     * exception is logged and the adapter is left without an update for that result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == IMAGE_REQUEST_CODE) {
                if (questionAdapter != null) {
                    questionAdapter!!.onImageCaptured()
                } else {
                }
            } else if (requestCode == 100) {
                //Check Purpose drawing request
                if (data != null) {

                    val s = data!!.getStringExtra("finalFile")
                    val position = data!!.getIntExtra("position", -1)

                    val status = data!!.getStringExtra("status")

                    finalFilePath = s
                    try {
                        questionAdapter?.onFileSelected(finalFilePath, position)
                    } catch (ex: Exception) {
                        Log.e("In exception", ex.message.toString(), ex)
                        ex.printStackTrace()
                    }

                    val positionS = position.toString()
                }
            } else if (requestCode == FILE_REQUEST_CODE) {
                // Returns without any action when the picker gives no data. A missing "position"
                // extra falls back to -1, as in the drawing branch.
                if (data == null) return
                val uri = data!!.data
                val uriString = uri.toString()
                val contentResolver = contentResolver
                // Holds the MIME type, not an id. An "image/" prefix selects PHOTO and "video/"
                // selects VIDEO. Anything else, including a null type, goes to the document
                // branch.
                val id = uri?.let { contentResolver.getType(it) }

                val position = data!!.getIntExtra("position", -1)

                if (questionAdapter != null) {
                    if (id != null && id.startsWith("image/")) {
                        val cursor = contentResolver.query(uri!!, null, null, null, null)
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                // The display name becomes the label, and the file path comes from
                                // the DATA column when the cursor has one. Otherwise
                                // MediaUtils.getPathFromUri supplies it, so a provider without
                                // DATA still produces a path.
                                finalFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                                var path: String? = null
                                if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                                    cursor.close()
                                }
                                if (path == null) {
                                    MediaUtils.getPathFromUri(this, uri)
                                    path = MediaUtils.getPathFromUri(this, uri)
                                }
                                questionAdapter!!.onSignOffMediaSelected(true, path, position, AttachmentType.PHOTO, finalFilePath)
                            }
                        } finally {
                            cursor!!.close()
                        }
                    } else if (id != null && id.startsWith("video/")) {
                        val cursor = contentResolver.query(uri!!, null, null, null, null)
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                // Mirrors the image branch: the display name goes to
                                // videoFileName, and the path comes from the DATA column or from
                                // getPathFromUri.
                                videoFileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                                var path: String? = null
                                if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                                    cursor.close()
                                }
                                if (path == null) {
                                    MediaUtils.getPathFromUri(this, uri)
                                    path = MediaUtils.getPathFromUri(this, uri)
                                }
                                questionAdapter!!.onSignOffMediaSelected(true, path, position, AttachmentType.VIDEO, videoFileName)
                            }
                        } finally {
                            cursor!!.close()
                        }
                    } else {
                        val cursor = if (uri != null) contentResolver.query(uri, null, null, null, null) else null
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                documentFileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                                var path: String? = null
                                if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                                    cursor.close()
                                }
                                // With a DATA path, only its file name is kept, and
                                // MediaUtils.findFilePathByName resolves the path that is sent.
                                // Without one, getPathFromUri is used. A null uri gives a null
                                // path.
                                if (path != null) {
                                    val filePath = File(path)
                                    val fileName = filePath.name
                                    val filePathByName = MediaUtils.findFilePathByName(this, fileName)
                                    questionAdapter!!.onSignOffMediaSelected(true, filePathByName, position, AttachmentType.DOC, documentFileName)
                                } else {
                                    val documentPath = if (uri != null) MediaUtils.getPathFromUri(this, uri) else null
                                    questionAdapter!!.onSignOffMediaSelected(true, documentPath, position, AttachmentType.DOC, documentFileName)
                                }
                            }
                        } finally {
                            cursor!!.close()
                        }
                    }
                }

            } else if (requestCode == 10005) {
                // 10005 shows video_submit only when the returned intent has "videoUpload" set to
                // true.
                if (data!!.getBooleanExtra("videoUpload", false)) {
                    val msg = resources.getString(R.string.video_submit)
                    showSnackbar(msg!!)
                }
            } else if (requestCode == 10006) {
                // 10006 forwards the returned intent unchanged to the adapter as an incident
                // report result.
                questionAdapter?.onIncidentReportResult(true, data)
            }
        } catch (ex: Exception) {
            Log.e("In exception", ex.message.toString(), ex)
            ex.printStackTrace()
        }

    }

    /**
     * Dispatches clicks by the index given when it is attached in onCreate: 0 is the settings icon
     * (back), 1 the logo and 3 cancel (both open the dashboard), 2 the permission button and 4 the
     * web icon. Any other index throws NullPointerException.
     */
    class ButtonClickListener(private var index: Int, val activity: POTSurveyActivity) :
        View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    activity.onBackPressedDispatcher.onBackPressed()
                }
                1 -> {
                    val intent = Intent(activity, HomeDashboardView::class.java)
                    activity.startActivity(intent)
                }
                // Hides noPermissionLayout only when CAMERA and both storage or media permissions
                // are granted. Otherwise it opens this app's system settings page. For example, on
                // API 34 with READ_MEDIA_VIDEO denied, the settings page opens and the layout
                // stays visible.
                2 -> {
                    val applicationContext = activity.applicationContext
                    if (ContextCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.CAMERA
                        ) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // Below API 33 the pair checked is WRITE_EXTERNAL_STORAGE and
                        // READ_EXTERNAL_STORAGE. From API 33 it is READ_MEDIA_IMAGES and
                        // READ_MEDIA_VIDEO, the same split used for requiredPermissions.
                        val storagePermissionGranted = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            ContextCompat.checkSelfPermission(
                                applicationContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(
                                        applicationContext,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                    ) == PackageManager.PERMISSION_GRANTED
                        } else {
                            ContextCompat.checkSelfPermission(
                                applicationContext,
                                Manifest.permission.READ_MEDIA_IMAGES
                            ) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(
                                        applicationContext,
                                        Manifest.permission.READ_MEDIA_VIDEO
                                    ) == PackageManager.PERMISSION_GRANTED
                        }

                        if (storagePermissionGranted) {
                            activity.noPermissionLayout.visibility = View.GONE
                        } else {
                            // If storage permission is missing, open the app settings
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // FLAG_ACTIVITY_NEW_TASK is added because the settings screen belongs
                            // to another app's task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.data = Uri.fromParts("package", activity.packageName, null)
                            activity.startActivity(intent)
                        }
                    } else {
                        // If camera permission is missing, open the app settings
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.data = Uri.fromParts("package", activity.packageName, null)
                        activity.startActivity(intent)
                    }

                }
                3 -> {
                    val intent = Intent(activity, HomeDashboardView::class.java)
                    activity.startActivity(intent)
                }
                4 -> {
                    if (activity.redirectUrl != null) {
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("webViewUrl", activity.redirectUrl)
                        // Started with request code 103, which no branch of onActivityResult
                        // matches, so its result is dropped.
                        activity.startActivityForResult(intent, 103)
                    }
                }
                else -> {
                    throw NullPointerException()
                }

            }
        }
    }

    /**
     * Applies the theme, requests permissions, reads the intent extras, wires the header and
     * permission buttons, and then builds the adapter from the stored question set. When the tag
     * data is missing, or the survey cannot be parsed, it shows a warning and calls finish().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setTheme runs before setContentView so the inflated views take the chosen theme.
        if (PrefsStore.getThemeStatus(this)){
            setTheme(R.style.DarkTheme)
            isDarkTheme = true
        }else{
            setTheme(R.style.LightTheme)
            isDarkTheme = false
        }

        setContentView(R.layout.activity_potsurvey)

        supportActionBar!!.hide()

        // The request lists differ by API level. From API 33 the media, phone-state and
        // notification permissions replace the external-storage ones. The results arrive in
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.TIRAMISU) {

            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA
                ),
                PERMISSION_REQUEST_CODE
            )
        } else {

            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS,
                ),
                PERMISSION_REQUEST_CODE
            )
        }
        val locale = PrefsStore.getLocale(this)
        // An empty stored locale becomes "en_GB", so every later locale check in this class treats
        // it as English.
        if (locale == "") {
            PrefsStore.setLocale(this, "en_GB")
        }


        requiredPermissions.add(Manifest.permission.CAMERA)


        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.TIRAMISU){
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            requiredPermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            requiredPermissions.add(Manifest.permission.READ_MEDIA_VIDEO)
        }

        // Collect the required permissions that are not granted yet
        missingPermissions = ArrayList()
        for (p in requiredPermissions) {
            // Below API 23 permissions are granted at install, so missingPermissions stays empty
            // there.
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED
                )
                    missingPermissions!!.add(p)
            }
        }

        val intent = intent
        // Extras absent from the intent leave these fields null, and they are passed on to
        // SurveyAdapter as they are.
        tagId = intent.getStringExtra("tagid")
        val tagNote = intent.getStringExtra("tagNote")
        val address = intent.getStringExtra("address")
        url = intent.getStringExtra("url")
        val sourceType = intent.getStringExtra("sourceType")
        redirectUrl = intent.getStringExtra("redirectURL")
        taskType = intent.getStringExtra("taskType")


        url = intent.getStringExtra("url")


        closedSchedule = intent.getStringExtra("closedSchedule")
        nextRunDate = intent.getStringExtra("nextRunDate")

        val myTypeface = Typeface.createFromAsset(assets, "font/Montserrat-SemiBold.ttf")
        deviceId = AppHelper.generateUniqueId()
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }


        questionRecyclerView = findViewById(R.id.questionnaire_recycler_view)

        settingsIcon = findViewById(R.id.imageview_header_inner_settings)
        settingsIcon!!.setOnClickListener(ButtonClickListener(0, this))

        logoIcon = findViewById(R.id.imageview_header_logo)
        logoIcon!!.setOnClickListener(ButtonClickListener(1, this))


        noPermissionLayout = findViewById(R.id.no_permission_layout)!!
        noPermissionButton = findViewById(R.id.no_permission_button)!!
        cancelButton = findViewById(R.id.cancel_button)!!

        noPermissionButton.setOnClickListener(ButtonClickListener(2, this))
        cancelButton.setOnClickListener(ButtonClickListener(3, this))

        webIcon = findViewById(R.id.imageview_header_web_icon)
        // The icon starts invisible and only gets a click listener when the offline preference is
        // true and a connection exists.
        webIcon!!.visibility = View.INVISIBLE
        if (PrefsStore.getUserOfflinePreference(this)) {
            if (AppHelper.isInternetAvailable(this)) {
                webIcon!!.visibility = View.INVISIBLE
                webIcon!!.setOnClickListener(ButtonClickListener(4, this))
            }
        }

        val adapter = NfcAdapter.getDefaultAdapter(this)
        // The NFC warning appears only when the device has no NFC adapter and the locale is not
        // en_GB. It uses the translated "nfc_warning" text.
        if ((adapter == null) && (PrefsStore.getLocale(this) != "en_GB")) {
            val translator = Translator.getInstance()
            var msg: String? = ""
            msg = translator!!.translate("nfc_warning", getApplicationContext())
            showSnackbar(msg!!)
        }

        val status = intent.getStringExtra("status")
        var surveys: String? = ""
        questionSets = QuestionSets()

        var database = TagDatabase(this)
        // The tag row supplies qsId and officeId for the question lookup. A NullPointerException
        // from either lookup shows data_warning and calls finish().
        val tags = database.getAssociatedTag(tagId)
        try {
            var surveyQuestion: SurveyQuestion =
                database.getSurveyQuestion(tags.qsId, tags.officeId)
            surveys = surveyQuestion.questionSet
        } catch (ex: NullPointerException) {

            ex.printStackTrace()
            val msg = resources.getString(R.string.data_warning)
            showSnackbar(msg!!)
            finish()
        }


        // surveys is null only when the stored questionSet is null. In that case the screen
        // reports "No data in database" and finishes.
        if (surveys != null) {
            val builder = GsonBuilder()
            val gson = builder.create()
            try {

                // Gson maps the stored JSON onto QuestionSets. A null result or an empty
                // surveyArrayList throws, and the catches below turn that into a survey_warning
                // toast and finish().
                questionSets = gson.fromJson(surveys, QuestionSets::class.java)
                var array = questionSets.surveyArrayList

                Log.i("PARSEDVALUE", array[DEFAULT_INDEX].fieldList.size.toString())

                var survey: Survey = questionSets.surveyArrayList[DEFAULT_INDEX]
                // The tag id, secure tag id and tag note are copied onto the survey before the
                // adapter is built, so the adapter sees them from the start.
                survey.setTagId(tags.tagID)
                questionSets.surveyArrayList[DEFAULT_INDEX]
                    .setSecureTagId(tags.getsTagID())
                questionSets.surveyArrayList[DEFAULT_INDEX]
                    .setTagNote(tags.tagNote)

                if (PrefsStore.getLocale(this) == "en_GB") {
                    potDescription = resources.getString(R.string.pot_description)
                } else {
                    var translator = Translator.getInstance()
                    translator.load("pot", this, PotSurveyTranslationCallback(this))
                }
                // Receives potDescription as it stands at this point. For en_GB that is the
                // resource string set just above.
                questionAdapter = SurveyAdapter(
                    questionSets.surveyArrayList[DEFAULT_INDEX],
                    deviceId,
                    url,
                    taskType,
                    closedSchedule,
                    nextRunDate,
                    potDescription,
                    this
                )
                questionRecyclerView!!.layoutManager = LinearLayoutManager(
                    this,
                    RecyclerView.VERTICAL,
                    false
                )

                questionRecyclerView!!.adapter = questionAdapter


            } catch (ex: NullPointerException) {
                ex.printStackTrace()
                Toast.makeText(
                    this,
                    resources.getString(R.string.survey_warning),
                    Toast.LENGTH_LONG
                ).show()
                ex.localizedMessage
                finish()

            } catch (ex: Exception) {
                ex.printStackTrace()
                Toast.makeText(
                    this,
                    resources.getString(R.string.survey_warning),
                    Toast.LENGTH_LONG
                ).show()
                ex.localizedMessage
                finish()

            }

        } else {
            showSnackbar("No data in database")
            finish()
        }

        // Sets potDescription again after the adapter exists. For other locales it is filled from
        // the "qr" translations when that load calls back.
        if (PrefsStore.getLocale(this) == "en_GB") {
            potDescription = resources.getString(R.string.pot_description)
        } else {
            var translator = Translator.getInstance()
            translator.load("qr", this, object : TranslationCallback {
                override fun onLoaded(translations: HashMap<String, String>) {
                    var translator = Translator.getInstance()
                    potDescription = translator.translate(
                        "pot_description",
                        applicationContext
                    )
                }

            })
        }
    }

    /**
     * Walks each permission in the result. A granted one logs "allowed" and is skipped. One that
     * warrants a rationale logs "denied", and any other ungranted one logs "set to never ask
     * again". Either ungranted case shows noPermissionLayout, so denying location, phone or
     * notifications also shows it, although button index 2 checks only camera and storage.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Collect the missing permissions that are still not granted
        if (requestCode == LEGACY_PERMISSION_REQUEST_CODE) {
            // Rebuilds deniedPermissions from missingPermissions, but only for
            // LEGACY_PERMISSION_REQUEST_CODE results.
            for (p in missingPermissions!!) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED
                    )
                        deniedPermissions.add(p)
                }
            }
        }
        for (permission in permissions) {
            val message: String
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                message = "denied"
            } else if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                message = "allowed"
                Log.e(message, permission)
                continue
            } else {
                message = "set to never ask again"
            }
            Log.e(message, permission)
            noPermissionLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Creates the loader once. For en_GB it is built right away from resources. Otherwise it is
     * built inside the "common" translation callback, so this call returns whatever loader holds
     * at that moment. Callers use ?. on the result, so a null loader simply skips show and hide.
     */
    fun getLoader(): LoaderDialog? {

        if (loader == null) {
            if (PrefsStore.getLocale(this) == "en_GB") {
                loader = LoaderDialog(
                    this,
                    resources.getString(R.string.loader),
                    resources.getString(R.string.loader_message)
                )
            } else {
                var translator = Translator.getInstance()
                translator.load("common", this, object : TranslationCallback {
                    override fun onLoaded(translations: HashMap<String, String>) {
                        val translator = Translator.getInstance()
                        loader = LoaderDialog(
                            this@POTSurveyActivity,
                            translator.translate(
                                "loader",
                                this@POTSurveyActivity.applicationContext
                            ),
                            translator.translate(
                                "loader_message",
                                this@POTSurveyActivity.applicationContext
                            )
                        )

                    }

                })


            }

        }
        return loader
    }

    /**
     * TranslationHost callbacks. All three have empty bodies, so loading, ready and error
     * notifications sent through this interface change nothing on this screen.
     */
    override fun showLoading() {

    }

    override fun onTranslationsReady(translations: HashMap<String, String>) {

    }

    override fun onError(msg: String) {
    }

}

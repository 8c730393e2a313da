/*
 * Collects a guard's details at a tag and starts a shift by sending them as a JSON array of one
 * object through PatrolSyncer. onCreate binds the views, fills the location suggestions, minute
 * choices and manager list from TagDatabase, and wires every listener. The manager dialog writes
 * chosen ids into mySelectedManagersJson, and text and country listeners keep phoneNumber and
 * contactNumber current. The start button must pass validateForm; then the offline preference and
 * network state decide between syncing and a snackbar. Any locale other than en_GB takes its texts
 * from Translator's "pol" set, loaded asynchronously.
 */
package io.mytag.mytagio.polModule

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.api.PrefsStore
import app.audit.ui.LoaderDialog
import app.media.AppHelper
import app.pol.PolResponseHandler
import app.pol.sync.json.PatrolSyncer
import app.search.list.ItemSelectionUpdater
import app.search.list.SearchAdapter
import app.search.list.SearchableItem
import app.search.list.SearchQueryListener
import app.search.list.SearchResultHandler
import app.survey.model2.TagRecord
import app.sync.model.Placeholder
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator
import database.TagDatabase

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker

import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.activity.IncidentReportActivity
import io.mytag.mytagio.dev.R

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

import unnamed.DialogButtonListener

/**
 * Activity behind the shift-start form; its TranslationHost callbacks do nothing, so every
 * translated text arrives through callbacks handed to Translator.load.
 */
class POLActivity : AppCompatActivity(), TranslationHost {
    /**
     * Raised just before the payload is built; the delivery step checks it to choose between
     * routing the payload and showing the error warning.
     */
    var isSubmitting: Boolean = false
    /**
     * Copied from the stored theme preference in onCreate; showSnackbar reads it to pick
     * background and text colours.
     */
    var isDarkTheme: Boolean = false
    /**
     * Every manager from the database as a SearchableItem, with the name as text and the id as a
     * string code. The one list is shared by the picker adapter, the selection updater and all
     * three dialog button listeners. It is created in the init block at the end of the class.
     */
    var manager: MutableList<SearchableItem>
    /**
     * Location names from polLocations in database order, offered as autocomplete suggestions; any
     * typed text is still accepted.
     */
    val locations = ArrayList<String>()
    /**
     * Shift-length choices for the spinner, appended from every polList row by the parsing loop in
     * onCreate.
     */
    val minutes = ArrayList<String>()
    var Name: EditText? = null
    var Email: EditText? = null
    var Number: EditText? = null
    var Contact: EditText? = null
    var Company: EditText? = null
    lateinit var acT1: AutoCompleteTextView
    var spinner: Spinner? = null
    lateinit var button: Button
    var textview_tag_id: TextView? = null
    /**
     * Sent as the manager field of the shift payload. Ids are replaced on done, allselect and clear.
     */
    val mySelectedManagersJson: JSONArray = JSONArray()
    /**
     * Identifies the tag this shift starts at; it keys the tag lookup and is sent in both the
     * payload and the incident report intent.
     */
    var tagId: String = ""
    /**
     * tagNote, propertyName and tagUrl are all read from the stored tag record for tagId in
     * onCreate; tagUrl is passed only to the incident report screen.
     */
    var tagNote: String = ""
    var propertyName = ""
    var tagUrl: String = ""
    /**
     * Backing field for loader; it stays null until loader is first read.
     */
    private var loaderDialog: LoaderDialog? = null
    var textinput_number: TextInputLayout? = null
    var textview_number: TextView? = null
    var textinput_contact: TextInputLayout? = null
    var textview_contact: TextView? = null
    /**
     * True only when the first polList row's isSmsEnabled is exactly the string "true". It chooses
     * which phone field group is shown and switches on phone validation.
     */
    var showPhone = false
    /**
     * Country code with plus sign followed by the typed number, rebuilt by the Number watcher and
     * the ccp listener. Until either fires it stays null, and the payload then sends an empty
     * string.
     */
    var phoneNumber: String? = null
    /**
     * Built the same way as phoneNumber, but from Contact and ccp1.
     */
    var contactNumber: String? = null
    var phone_layout: LinearLayout? = null
    var contact_layout: LinearLayout? = null
    var image: ImageView? = null
    var start_shift: Button? = null
    var ccp: CountryCodePicker? = null
    var ccp1: CountryCodePicker? = null
    /**
     * Tapping it opens the incident report screen with this tag's details.
     */
    lateinit var liveeventLayout: LinearLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be applied before setContentView so that the inflated views take its
        // styles.
        val isDarkTheme = PrefsStore.getThemeStatus(this)
        if (isDarkTheme) {
            setTheme(R.style.DarkTheme)
            this.isDarkTheme = true
        } else {
            setTheme(R.style.LightTheme)
            this.isDarkTheme = false
        }
        setContentView(R.layout.activity_pol)
        val actionBar = supportActionBar
        // The !! throws if the applied theme provides no action bar.
        actionBar!!.hide()
        // An empty stored locale becomes en_GB, so the later locale checks take the
        // resource-string path rather than loading translations.
        if (PrefsStore.getLocale(this) == "") PrefsStore.setLocale(this, "en_GB")
        val typeface =
            Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf")
        acT1 = this.findViewById<AutoCompleteTextView>(R.id.acT1)!!
        spinner = this.findViewById<Spinner>(R.id.spinner)
        button = this.findViewById<Button>(R.id.button)!!
        Name = this.findViewById<EditText>(R.id.editText_name)
        Email = this.findViewById<EditText>(R.id.editText_email)
        Number = this.findViewById<EditText>(R.id.editText_number)
        Contact = this.findViewById<EditText>(R.id.editText_contact)
        Company = this.findViewById<EditText>(R.id.editText_company)
        liveeventLayout = this.findViewById<LinearLayout>(R.id.liveeventLayout)!!
        textview_tag_id = this.findViewById<TextView>(R.id.textview_tag_id)
        textinput_number = this.findViewById<TextInputLayout>(R.id.textinput_number)
        textview_number = this.findViewById<TextView>(R.id.textview_number)
        ccp = this.findViewById<CountryCodePicker>(R.id.countryCode_picker)
        phone_layout = this.findViewById<LinearLayout>(R.id.phone_layout)
        textinput_contact = this.findViewById<TextInputLayout>(R.id.textinput_contact)
        textview_contact = this.findViewById<TextView>(R.id.textview_contact)
        ccp1 = this.findViewById<CountryCodePicker>(R.id.countryCode_picker1)
        contact_layout = this.findViewById<LinearLayout>(R.id.contact_layout)
        val description: TextView = findViewById<TextView>(R.id.description)!!
        description.setTypeface(typeface)
        start_shift = this.findViewById<Button>(R.id.start_shift)
        image =
            this.findViewById<View>(R.id.imageview_header_inner_settings) as ImageView
        // The header image acts as a back button and goes through the overridden onBackPressed.
        image!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@POLActivity.onBackPressed()
            }
        })
        // The string template turns a missing extra into the text "null", and that text is then
        // the key passed to getPolTag below.
        tagId = "${this.getIntent().getStringExtra("tagId")}"
        val db = TagDatabase(this)
        // Only the first polList row is consulted; an empty list makes the index throw.
        if (db.polList!![0].isSmsEnabled == "true") this.showPhone = true
        // Exactly one of the two field groups is visible: the phone group when SMS is enabled,
        // otherwise the contact group.
        if (this.showPhone) {
            textinput_number?.setVisibility(View.VISIBLE)
            Number?.setVisibility(View.VISIBLE)
            textview_number?.setVisibility(View.VISIBLE)
            phone_layout?.setVisibility(View.VISIBLE)
            textinput_contact?.setVisibility(View.GONE)
            Contact?.setVisibility(View.GONE)
            textview_contact?.setVisibility(View.GONE)
            contact_layout?.setVisibility(View.GONE)
        } else {
            textinput_number?.setVisibility(View.GONE)
            Number?.setVisibility(View.GONE)
            textview_number?.setVisibility(View.GONE)
            phone_layout?.setVisibility(View.GONE)
            textinput_contact?.setVisibility(View.VISIBLE)
            Contact?.setVisibility(View.VISIBLE)
            textview_contact?.setVisibility(View.VISIBLE)
            contact_layout?.setVisibility(View.VISIBLE)
        }
        for (i in 0 until db.polLocations!!.size) locations.add(db.polLocations!!.get(i).locationName)
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1, locations
        )
        // Holds the last tapped suggestion only for the toast; the payload reads acT1's text
        // directly.
        var selection: String? = null
        acT1.setAdapter(adapter)
        acT1.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
                acT1.showDropDown()
                selection = parent.getItemAtPosition(position) as String
                Toast.makeText(applicationContext, selection, Toast.LENGTH_SHORT).show()
            }
        })
        // A plain tap opens the full suggestion list without typing first.
        acT1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                acT1.showDropDown()
            }
        })
        // Each row's minutes text is a bracketed list. For ["15","30"], the brackets are stripped
        // to "15","30", that is split on commas, and the quotes are dropped, adding 15 and 30. A
        // row equal to "[]" adds 60 instead. Rows are appended in order, so a value found in two
        // rows appears twice, and a space after a comma stays on the value, e.g. " 30".
        for (i in 0 until db.polList!!.size) {
            val minute = db.polList!!.get(i).minutes
            println(minute)
            if (minute != "[]") {
                val replaced: String =
                    minute.replace("[", "")
                println(replaced)
                val str: String =
                    replaced.replace("]", "")
                println(str)
                val ho = str.split(",").toTypedArray().size
                println(ho)
                for (k in str.split(",").toTypedArray().indices) {
                    minutes.add(
                        str.split(",").toTypedArray().get(k)
                            .replace("\"", "")
                    )
                }
            } else minutes.add("60")
        }
        // The minutes choice is only offered when the layout has a spinner.
        if (spinner != null) {
            val coin_spinner = ArrayAdapter(
                this,
                R.layout.spinner_minutes_layout,
                minutes
            )
            spinner!!.setAdapter(coin_spinner)
            coin_spinner.setDropDownViewResource(R.layout.drpdn_qual)
            // No handling is needed on selection because the start button reads
            // spinner.selectedItem at submit time.
            spinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, v: View, i: Int, l: Long) {
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            })
        }
        // getPolManagers is read once per field per row. Each manager's numeric id is stored as a
        // string code, which the results handler later turns back into a number with toInt.
        for (i in 0 until db.getPolManagers()!!.size) manager.add(
            SearchableItem(
                db.getPolManagers()!!.get(i).managerName,
                db.getPolManagers()!!.get(i).managerId.toString()
            )
        )
        // Each tap builds a fresh dialog and adapter, but both work over the same manager list.
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val resultsHandler: SearchResultHandler =
                    object : SearchResultHandler {
                        // The stored ids are emptied first, so "clear" and any unrecognised action
                        // leave the array empty and validateForm then rejects the form with the
                        // manager error.
                        override fun onResults(selected: ArrayList<SearchableItem?>, action: String) {
                            clearSelectedManagers()
                            if ("done" == action) {
                                // Picking managers A and B with ids 3 and 7 sets the button to
                                // "A\nB\n" and the array to [3,7]. Pressing Done with nothing
                                // picked shows "None Selected" and leaves the array empty.
                                if (selected.size > 0) {
                                    Log.e("data", selected.get(0)!!.text)
                                    val selectedManagersString: StringBuilder = StringBuilder()
                                    for (i in selected.indices) {
                                        selectedManagersString.append(selected[i]!!.text)
                                            .append("\n")
                                        mySelectedManagersJson.put(selected[i]!!.code.toInt())
                                    }
                                    button!!.setText(selectedManagersString)
                                    mySelectedManagersJson.toString()
                                } else {
                                    this@POLActivity.button.setText("None Selected")
                                }
                            } else if ("allselect" == action) {
                                // With five managers selected the label reads "All Selected [5]",
                                // and each of their ids is stored.
                                this@POLActivity.button.setText(
                                    "All Selected [" + selected.size + "]"
                                )
                                for (i in selected.indices) {
                                    mySelectedManagersJson.put(selected[i]!!.code.toInt())
                                }
                            } else if ("clear" == action) {
                                this@POLActivity.button.setText("None Selected")
                            }
                        }
                    }
                val safeActivity = this@POLActivity
                val alertDialogBuilder: AlertDialog.Builder =
                    AlertDialog.Builder(safeActivity)
                // Not cancelable, so the dialog closes only through one of its three buttons, each
                // wired to resultsHandler.
                alertDialogBuilder.setCancelable(false)
                val view: View =
                    LayoutInflater.from(safeActivity).inflate(R.layout.searchable_list_layout, null)
                alertDialogBuilder.setView(view)
                alertDialogBuilder.setTitle("Select Items")
                val searchView: SearchView =
                    view.findViewById<View>(R.id.searchView) as SearchView
                val mRecyclerView: RecyclerView =
                    view.findViewById<View>(R.id.recyclerView) as RecyclerView
                val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(
                    safeActivity,
                    RecyclerView.VERTICAL,
                    false
                )
                // The adapter receives the manager list in both list slots and inside
                // ItemSelectionUpdater.
                val adapter: SearchAdapter = SearchAdapter(
                    safeActivity,
                    manager,
                    manager,
                    ItemSelectionUpdater(manager),
                    false
                )
                // With no item animator, rows redraw in place without change animations as they
                // are filtered or checked.
                mRecyclerView.setItemAnimator(null)
                mRecyclerView.setLayoutManager(mLayoutManager)
                mRecyclerView.setAdapter(adapter)
                // Typed search text reaches the adapter through SearchQueryListener.
                searchView.setOnQueryTextListener(SearchQueryListener(adapter))
                // The first argument differs per button: 0 for Done, 1 for Select All, 2 for
                // Clear.
                val doneListener: DialogButtonListener = DialogButtonListener(
                    0,
                    manager,
                    resultsHandler
                )
                alertDialogBuilder.setPositiveButton("Done", doneListener)
                val selectAllListener: DialogButtonListener = DialogButtonListener(
                    1,
                    manager,
                    resultsHandler
                )
                alertDialogBuilder.setNeutralButton("Select All", selectAllListener)
                val clearListener: DialogButtonListener = DialogButtonListener(
                    2,
                    manager,
                    resultsHandler
                )
                alertDialogBuilder.setNegativeButton("Clear", clearListener)
                alertDialogBuilder.show()
            }
        })
        // The tag record is looked up three times; each !! throws if no record exists for tagId.
        tagNote = db.getPolTag(tagId)!!.tagNote
        propertyName = db.getPolTag(tagId)!!.propertyName
        tagUrl = db.getPolTag(tagId)!!.tagUrl
        if (textview_tag_id != null) {
            // Shows the id and note joined by " , ", e.g. "T12 , gate".
            textview_tag_id!!.setText(this.tagId + " , " + tagNote)
        }
        start_shift!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                validateForm()
                // Only a fully valid form reaches the submit block; validateForm has already
                // flagged the first failing field.
                if (validateForm()) {
                    // The do/while(true) body runs once. Each outcome leaves it with break, so a
                    // branch can stop early without nested conditions.
                    do {
                        // Disabling the button blocks a second tap. Every warning path turns it
                        // back on; the sync path leaves it off.
                        start_shift!!.setEnabled(false)
                        // The first read of loader creates the dialog.
                        val loader = this@POLActivity.loader
                        loader?.show()
                        isSubmitting = true
                        val answer = JSONArray()
                        try {
                            val answersObject: JSONObject = JSONObject()
                            // ANDROID_ID identifies the device in the payload.
                            val device_id: String = Settings.Secure.getString(
                                getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID
                            )
                            answersObject.put("deviceid", device_id)
                            answersObject.put("guardName", PrefsStore.getGuardName(this@POLActivity))
                            answersObject.put("property_name", propertyName)
                            answersObject.put("tag_id", tagId)
                            answersObject.put("tag_note", tagNote)
                            // An Editable is stored, not a String. The JSON writer quotes its
                            // toString, so its text is read when the array is serialised.
                            answersObject.put("name", Name?.getText())
                            answersObject.put("email", Email?.getText())
                            // A number that was never typed is sent as an empty string rather than
                            // null.
                            if (phoneNumber.isNullOrEmpty() == true) answersObject.put(
                                "phone_number",
                                ""
                            ) else answersObject.put("phone_number", phoneNumber)
                            if (contactNumber.isNullOrEmpty() == true) answersObject.put(
                                "contact_number",
                                ""
                            ) else answersObject.put("contact_number", contactNumber)
                            answersObject.put("company", Company?.getText())
                            answersObject.put("location", acT1.getText())
                            // The manager ids go in as a nested array, e.g. "manager":[3,7].
                            answersObject.put("manager", mySelectedManagersJson)
                            // With no spinner the safe call yields null, and toString turns that
                            // into the text "null".
                            answersObject.put("minutes", spinner?.selectedItem.toString())
                            // The swipe time comes from the stored sync timestamp, not the current
                            // clock.
                            answersObject.put(
                                "swipe_time",
                                PrefsStore.getSyncTimestamp(this@POLActivity)
                            )
                            answersObject.put("shift_status", "START")
                            answer.put(answersObject)
                            if (!validateForm()) {
                                isSubmitting = false
                                start_shift?.setEnabled(true)
                                return
                            }
                        } catch (ex: NullPointerException) {
                            start_shift?.setEnabled(true)
                            val error: String = "NullPointerException $ex"
                            ex.printStackTrace()
                        } catch (ex: Exception) {
                            start_shift?.setEnabled(true)
                            val error: String = "Exception $ex"
                            ex.printStackTrace()
                        }
                        // Routing: if the offline preference is true and the internet is
                        // reachable, the payload syncs. If the preference is true without
                        // internet, the network warning shows. If the preference is false,
                        // pol_warning shows. If an exception is thrown while routing,
                        // pol_error_warning shows.
                        if (isSubmitting) {
                            val placeholder = Placeholder()
                            val AnswerArray: String = answer.toString()
                            try {
                                if (PrefsStore.getUserOfflinePreference(this@POLActivity)) {
                                    if (AppHelper.isInternetAvailable(this@POLActivity)) {
                                        answer.toString()
                                        val AnswerArray1: String = "AnswerArray1$placeholder"
                                        // PolResponseHandler receives the sync outcome. On this
                                        // path the loader is not hidden here and the button stays
                                        // disabled.
                                        PatrolSyncer().sync(
                                            this@POLActivity,
                                            answer,
                                            PolResponseHandler(this@POLActivity)
                                        )
                                        break
                                    } else {
                                        start_shift?.setEnabled(true)
                                        val loader = this@POLActivity.loader
                                        loader?.hide()
                                        // For en_GB the warning comes from resources at once.
                                        // Other locales load the "pol" set, and the snackbar
                                        // appears from the callback after the loop has already
                                        // exited.
                                        if (PrefsStore.getLocale(this@POLActivity) == "en_GB") {
                                            val POLDetailsNetworkWarning: String = resources.getString(R.string.pol_details_network_warning)
                                            showSnackbar(POLDetailsNetworkWarning)
                                            break
                                        } else {
                                            Translator.getInstance().load(
                                                "pol",
                                                this@POLActivity,
                                                TranslationCallback { translations ->
                                                    val snackbar_warning: String =
                                                        Translator.getInstance()
                                                            .translate(
                                                                "pol_details_network_warning",
                                                                applicationContext
                                                            )
                                                    showSnackbar(snackbar_warning)
                                                }
                                            )
                                            break
                                        }
                                    }
                                } else {
                                    start_shift?.setEnabled(true)
                                    val loader = this@POLActivity.loader
                                    loader?.hide()
                                    if (PrefsStore.getLocale(this@POLActivity) == "en_GB") {
                                        val POLDetailsNetworkWarning: String = resources.getString(R.string.pol_warning)
                                        showSnackbar(POLDetailsNetworkWarning)
                                        break
                                    } else {
                                        Translator.getInstance().load(
                                            "pol",
                                            this@POLActivity,
                                            TranslationCallback { translations ->
                                                val snackbar_warning: String =
                                                    Translator.getInstance().translate(
                                                        "pol_warning",
                                                        applicationContext
                                                    )
                                                showSnackbar(snackbar_warning)
                                            }
                                        )
                                        break
                                    }
                                }
                            } catch (e: Exception) {
                                start_shift?.setEnabled(true)
                                val loader = this@POLActivity.loader
                                loader?.hide()
                                if (PrefsStore.getLocale(this@POLActivity) == "en_GB") {
                                    val POLDetailsNetworkWarning: String = resources.getString(R.string.pol_error_warning)
                                    showSnackbar(POLDetailsNetworkWarning)
                                    e.localizedMessage
                                    break
                                } else {
                                    Translator.getInstance().load(
                                        "pol",
                                        this@POLActivity,
                                        TranslationCallback { translations ->
                                            val snackbar_warning: String =
                                                Translator.getInstance()
                                                    .translate(
                                                        "pol_error_warning",
                                                        applicationContext
                                                    )
                                            showSnackbar(snackbar_warning)
                                        }
                                    )
                                    break
                                }
                            }
                        } else {
                            start_shift?.setEnabled(true)
                            val loader = this@POLActivity.loader
                            loader?.hide()
                            if (PrefsStore.getLocale(this@POLActivity) == "en_GB") {
                                val POLDetailsNetworkWarning: String = resources.getString(R.string.pol_error_warning)
                                showSnackbar(POLDetailsNetworkWarning)
                                break
                            } else {
                                Translator.getInstance().load(
                                    "pol",
                                    this@POLActivity,
                                    TranslationCallback { translations ->
                                        val snackbar_warning: String =
                                            Translator.getInstance().translate(
                                                "pol_error_warning",
                                                applicationContext
                                            )
                                        showSnackbar(snackbar_warning)
                                    }
                                )
                                break
                            }
                        }
                        break
                    } while (true)
                }
            }
        })
        // Opens the incident report screen for this tag.
        liveeventLayout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val start_incedentReport: Intent = Intent(
                    this@POLActivity,
                    IncidentReportActivity::class.java
                )
                // SINGLE_TOP reuses an incident report instance already at the top of the stack
                // instead of stacking a second one.
                start_incedentReport.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // The identifier extra marks the report as a POL incident; propertyName is sent
                // under the "poladdress" key.
                start_incedentReport.putExtra(
                    "INCIDENT_TYPE_IDENTIFIER",
                    "POL_INCIDENT_IDENTIFIER"
                )
                start_incedentReport.putExtra("poltagid", tagId)
                start_incedentReport.putExtra("poltagnote", tagNote)
                start_incedentReport.putExtra("poltagurl", tagUrl)
                start_incedentReport.putExtra("poladdress", propertyName)
                this@POLActivity.startActivity(start_incedentReport)
            }
        })
        // For locales other than en_GB, the screen's texts are replaced once the "pol"
        // translations finish loading.
        if (PrefsStore.getLocale(this) != "en_GB") Translator.getInstance()
            .load("pol", this, object : TranslationCallback {
                // Looks each view up again by id and sets its text from the matching translation
                // key: headings, start button, incident text and the location hint.
                override fun onLoaded(translations: java.util.HashMap<String, String>?) {
                    var translator: Translator? = null
                    translator = Translator.getInstance()
                    val polmonitor_heading: TextView? =
                        findViewById<View>(R.id.textview_heading) as TextView
                    val name_heading: TextView? = findViewById<View>(R.id.textview_name) as TextView
                    val email_heading: TextView? =
                        findViewById<View>(R.id.textview_email) as TextView
                    val number_heading: TextView? =
                        findViewById<View>(R.id.textview_number) as TextView
                    val company_heading: TextView? =
                        findViewById<View>(R.id.textview_company) as TextView
                    val ac_heading: TextView? =
                        findViewById<View>(R.id.textview_location) as TextView
                    val manager_heading: TextView? =
                        findViewById<View>(R.id.textview_managers) as TextView
                    val minutes_heading: TextView? =
                        findViewById<View>(R.id.textview_minutes) as TextView
                    val start_shift: Button? = findViewById<View>(R.id.start_shift) as Button
                    val incedent_text: TextView? = findViewById<View>(R.id.description) as TextView
                    acT1 = findViewById<View>(R.id.acT1) as AutoCompleteTextView
                    button = findViewById<View>(R.id.button) as Button
                    val polmonitorheading = translator!!.translate("pol_heading", applicationContext)
                    polmonitor_heading!!.setText(polmonitorheading)
                    val name = translator.translate("text_name", applicationContext)
                    name_heading!!.setText(name)
                    val email = translator.translate("text_mail", applicationContext)
                    email_heading!!.setText(email)
                    val number = translator.translate("text_number", applicationContext)
                    number_heading!!.setText(number)
                    val company = translator.translate("text_company", applicationContext)
                    company_heading!!.setText(company)
                    val manager = translator.translate("text_manager", applicationContext)
                    manager_heading!!.setText(manager)
                    val ac = translator.translate("text_location", applicationContext)
                    ac_heading!!.setText(ac)
                    val minutes = translator.translate("text_minutes", applicationContext)
                    minutes_heading!!.setText(minutes)
                    val startShift = translator.translate("text_start_shift", applicationContext)
                    start_shift!!.setText(startShift)
                    val incedent = translator.translate("incident_text", applicationContext)
                    incedent_text!!.setText(incedent)
                    val locationhint = translator.translate("location_hint", applicationContext)
                    acT1!!.setHint(locationhint)
                    button!!.setText(translator.translate("location_hint", applicationContext))
                }
            })

        // Both the text watcher and the country listener rebuild phoneNumber, so changing the
        // country after typing still updates it. Code +44 with 7700900123 typed gives
        // "+447700900123".
        Number!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                phoneNumber = "${ccp!!.selectedCountryCodeWithPlus}${Number?.getText()}"
            }
        })
        ccp!!.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected() {
                phoneNumber = "${ccp!!.selectedCountryCodeWithPlus}${Number?.getText()}"
            }
        })
        // Mirrors the phone pair for the contact field, using ccp1 to build contactNumber.
        Contact!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                contactNumber = "${ccp1!!.selectedCountryCodeWithPlus}${Contact?.getText()}"
            }
        })
        ccp1!!.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected() {
                contactNumber = "${ccp1!!.selectedCountryCodeWithPlus}${Contact?.getText()}"
            }
        })
    }

    // Created on first use; the translated texts replace it once they are loaded
    val loader: LoaderDialog?
        get() {
            // The dialog is built with resource strings right away, so once created the getter
            // never returns null, even before any translation loads.
            if (loaderDialog == null) {
                loaderDialog = LoaderDialog(
                    this,
                    this.resources.getString(R.string.loader),
                    this.resources.getString(R.string.loader_message)
                )
                if (PrefsStore.getLocale(this) == "en_GB") {
                    loaderDialog = LoaderDialog(
                        this,
                        this.resources.getString(R.string.loader),
                        this.resources.getString(R.string.loader_message)
                    )
                } else {
                    Translator.getInstance().load(
                        "pol",
                        this,
                        TranslationCallback { translations ->
                            val translator: Translator = Translator.getInstance()
                            loaderDialog = LoaderDialog(
                                this@POLActivity,
                                translator.translate("loader", this@POLActivity.applicationContext),
                                translator.translate(
                                    "loader_message",
                                    this@POLActivity.applicationContext
                                )
                            )
                        }
                    )
                }
            }
            return loaderDialog
        }

    /**
     * TranslationHost callbacks; the activity does its translation work in the callbacks passed to
     * Translator.load.
     */
    override fun showLoading() {}
    override fun onTranslationsReady(translations: java.util.HashMap<String, String>?) {}
    override fun onError(message: String?) {}
    /**
     * Checks in order (name, email, phone only when showPhone, location, managers) and returns
     * false at the first failure. The first three set an error on the field; the last two show a
     * long toast.
     */
    fun validateForm(): Boolean {
        if (TextUtils.isEmpty(Name?.text.toString())) {
            Name?.error = this.resources.getString(R.string.pol_name_validation_error)
            return false
        }
        val email: String = Email?.text.toString()
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Email?.error = this.resources.getString(R.string.pol_mail_validation_error)
            return false
        }
        if (this.showPhone) {
            val number: String = Number?.text.toString()
            // Only the local part typed into Number is matched, without the country code. An empty
            // field fails because the pattern needs digits.
            if (!Patterns.PHONE.matcher(number).matches()) {
                Number?.error = this.resources.getString(R.string.pol_number_validation_error)
                return false
            }
        }

        // Any non-empty text passes; it need not be one of the suggested locations.
        if (TextUtils.isEmpty(acT1.getText().toString())) {
            Toast.makeText(
                this.getApplicationContext(),
                this.resources.getString(R.string.pol_location_validation_error),
                Toast.LENGTH_LONG
            ).show()
            return false
        } else if (mySelectedManagersJson.length() == 0) {
            Toast.makeText(
                this.getApplicationContext(),
                this.resources.getString(R.string.pol_manager_validation_error),
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }

    @SuppressLint("ResourceAsColor")
    fun showSnackbar(message: String?) {
        Log.e("sync ", message ?: "")
        val layout: LinearLayout = findViewById<View>(R.id.coordinatorLayout) as LinearLayout
        // The duration given here is replaced by 7000 ms on the next line.
        val snackbar: Snackbar = Snackbar.make(layout, message ?: "", 0)
        snackbar.setDuration(7000)
        val view: View = snackbar.view
        val snackbarBackGroundColor: Int
        if (isDarkTheme) {
            snackbarBackGroundColor =
                ContextCompat.getColor(applicationContext, R.color.colorPrimary2)
        } else {
            snackbarBackGroundColor =
                ContextCompat.getColor(applicationContext, R.color.backgroundColorBlack)
        }
        view.setBackgroundColor(snackbarBackGroundColor)
        val textView: TextView =
            view.findViewById<View>(R.id.snackbar_text) as TextView
        val snackbarTextColor: Int
        if (isDarkTheme) {
            snackbarTextColor = ContextCompat.getColor(applicationContext, R.color.backgroundColorBlack)
        } else {
            snackbarTextColor = ContextCompat.getColor(applicationContext, R.color.textColorWhite)
        }
        textView.setTextColor(snackbarTextColor)
        textView.setTextSize(12f)
        // Up to 20 lines are allowed, so long warnings are not cut short.
        textView.setMaxLines(20)
        // Centring uses text alignment on API 23 and above, and gravity on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL)
        }
        snackbar.show()
        snackbar.setDuration(7000)
    }

    /**
     * Stores the record through TagDatabase.saveSwipe with true as the first argument. Any
     * exception is printed and swallowed, so the caller receives no result.
     */
    fun saveSwipe(newSwipe: TagRecord) {
        try {
            val db = TagDatabase(this)
            val id = db.saveSwipe(true, newSwipe)
            if (id > 0) {
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ex.localizedMessage
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens HomeDashboardView instead of the default back handling; without a finish call, this
     * activity stays on the back stack beneath it.
     */
    override fun onBackPressed() {
        val home: Intent = Intent(this@POLActivity, HomeDashboardView::class.java)
        startActivity(home)
    }

    private fun clearSelectedManagers() {
        // Removes index 0 until the array is empty, which keeps the same JSONArray object for the
        // val field; each removal shifts the remaining entries down.
        while (mySelectedManagersJson.length() > 0) mySelectedManagersJson.remove(0)
    }

    /**
     * Runs during construction, before onCreate, so manager exists by the time onCreate fills it.
     */
    init {
        manager = ArrayList<SearchableItem>()
    }
}

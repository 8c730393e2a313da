/*
 * Shows a searchable list of the distinct property addresses stored in pot_table, styled by the
 * saved theme preference. onCreate sets the theme before inflating the layout, reads the addresses
 * into a list, gives that list to PropertyListAdapter in a vertical RecyclerView, and connects the
 * search box so the adapter is filtered as the text changes. For any locale other than en_GB, the
 * "pot" translations load asynchronously and then replace the title and the search hint. Header
 * clicks go through one listener class that uses an integer to choose the dashboard, the search
 * field or settings.
 */
package io.mytag.mytagio.potModule.view

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.PrefsStore
import app.pot.adapter.PropertyListAdapter
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator
import database.TagDatabase
import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.activity.SettingsViewActivity
import io.mytag.mytagio.dev.R

class POTPropertyActivity : AppCompatActivity(), TranslationHost {

    private lateinit var settingsButton: ImageView
    private lateinit var logoImage: ImageView
    private var isDarkTheme: Boolean = false
    private lateinit var searchView: SearchView
    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be applied before setContentView below, so that the inflated views use
        // the chosen style; the local value shadows the field, which is set to match.
        val isDarkTheme = PrefsStore.getThemeStatus(this)
        if (isDarkTheme) {
            setTheme(R.style.DarkTheme)
            this.isDarkTheme = true
        } else {
            setTheme(R.style.LightTheme)
            this.isDarkTheme = false
        }
        setContentView(R.layout.activity_potproperty)
        getSupportActionBar()!!.hide()
        // default language set to english
        if (PrefsStore.getLocale(this).equals("")) {
            PrefsStore.setLocale(this, "en_GB")
        }

        val typeface = Typeface.createFromAsset(assets, "font/Montserrat-SemiBold.ttf")


        searchView = findViewById(R.id.searchView)!!

        // Only the light theme forces the search text and hint to black; the dark theme keeps the
        // default text colours and changes only the background shape.
        if (isDarkTheme) {
            searchView.setBackgroundResource(R.drawable.round_shape)
            searchView.setQueryHint(resources.getString(R.string.search_hint))
        } else {
            searchView.setBackgroundResource(R.drawable.round_shape_light)
            searchView.setQueryHint(resources.getString(R.string.search_hint))
            val editText: EditText =
                searchView.findViewById(R.id.search_src_text)!!
            editText.setTextColor(Color.BLACK)
            val searchTextView = searchView.findViewById<TextView>(R.id.search_src_text) as TextView
            searchTextView.setHintTextColor(Color.BLACK)
        }

        logoImage = findViewById(R.id.mytaglogo)!!
        logoImage.setOnClickListener(NavigationClickListener(0, this))

        val recyclerView: RecyclerView = findViewById(R.id.pot_rcl)!!
        recyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        val db: TagDatabase = TagDatabase(this)
        val listdata = ArrayList<String>()
        try {
            // DISTINCT with ORDER BY yields each address once, in sorted order. If the query
            // throws, the error is logged and listdata stays empty, so the list shows no rows
            // instead of crashing.
            val query =
                "SELECT DISTINCT address FROM " + "pot_table" + " ORDER BY address"
            val cursor: Cursor = db.database.rawQuery(query, null)
            cursor.use {
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0) // get property address
                    listdata.add(id)
                }
            }
        } catch (e: Exception) {
            Log.e(ContentValues.TAG, "Erro in geting friends " + e.toString())
        }

        val list_data = "list POT from db$listdata"

        val listViewAdapter = PropertyListAdapter(this,listdata)
        recyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        recyclerView.setAdapter(listViewAdapter)

        if (!PrefsStore.getLocale(this).equals("en_GB")) {
            // The callback runs once the "pot" translations have loaded. It overwrites the default
            // English title and hint with the values for the keys pot_text_select_property and
            // search_hint.
            Translator.getInstance().load("pot", this, object : TranslationCallback {
                override fun onLoaded(translations: HashMap<String, String>) {
                    val translator = Translator.getInstance()
                    val tvTitle : TextView=this@POTPropertyActivity.findViewById<TextView>(R.id.test_button) as TextView
                    translator.translate("pot_text_select_property",this@POTPropertyActivity.getApplicationContext())
                    tvTitle.setText(translator.translate("pot_text_select_property",this@POTPropertyActivity.getApplicationContext()));
                    searchView = findViewById(R.id.searchView)!!
                    translator.translate("search_hint",this@POTPropertyActivity.getApplicationContext())
                    searchView.setQueryHint(translator.translate("search_hint",this@POTPropertyActivity.getApplicationContext()))
                }
            })
        }

        // Index 1 expands the search field when it is tapped.
        searchView.setOnClickListener(NavigationClickListener(1, this))

        // Filtering is driven only by text changes; listViewAdapter is the same adapter that the
        // RecyclerView already displays.
        searchView.setOnQueryTextListener(SearchQueryListener(listViewAdapter, recyclerView))


        settingsButton = findViewById(R.id.imageview_header_settings)!!

        settingsButton.setOnClickListener(NavigationClickListener(2, this))
    }

    /**
     * The viewID passed in picks the action on click. 0 opens the dashboard and 2 opens settings,
     * both with request code 102. 1 expands the search field, and any other value throws.
     */
    private class NavigationClickListener constructor(viewID: Int, pActivity: POTPropertyActivity?) :
        View.OnClickListener {
        private var viewID: Int = 0
        private val activity: POTPropertyActivity = pActivity!!

        init {
            this.viewID = viewID
        }

        @Override
        override fun onClick(view: View) {
            when (viewID) {
                0 -> {
                    val dashboard_intent = Intent(activity, HomeDashboardView::class.java)
                    activity!!.startActivityForResult(dashboard_intent, 102)
                }
                1 -> {
                    activity.searchView.setIconified(false)
                }

                2 -> {
                    val settings_intent = Intent(activity, SettingsViewActivity::class.java)
                    activity!!.startActivityForResult(settings_intent, 102)
                }

                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * Holds the adapter and list that were created in onCreate, so each keystroke filters the same
     * adapter the user sees.
     */
    private class SearchQueryListener(
        adapter: PropertyListAdapter?,
        recyclerView: RecyclerView
    ) :
        SearchView.OnQueryTextListener {

        private var adapter: PropertyListAdapter? = null
        private var recyclerView: RecyclerView? = null

        init {
            this.adapter = adapter
            this.recyclerView = recyclerView
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            // Returning false leaves the submit action to SearchView's default handling, because
            // filtering has already happened on each change.
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {

            // The filter receives the full current text, so deleting characters widens the results
            // again. The adapter is then reattached so the RecyclerView rebinds its rows.
            adapter!!.PropertyFilter().filter(newText)
            recyclerView!!.setAdapter(adapter)
            return true
        }

    }

    /**
     * The TranslationHost callbacks do nothing here; translated text reaches this activity through
     * the TranslationCallback objects passed to load.
     */
    @Override
    override fun showLoading() {
    }

    @Override
    override fun onTranslationsReady(translations: HashMap<String, String>) {
    }

    @Override
    override fun onBackPressed() {
        // Back always starts the dashboard and does not call super, so this activity is not
        // finished here. For non-English locales the "home" translations are loaded first, and the
        // dashboard starts only after they arrive.
        if(PrefsStore.getLocale(this).equals("en_GB")) {
            startActivity(Intent(this@POTPropertyActivity, HomeDashboardView::class.java))
        }
        else {
            Translator.getInstance().load("home", this, object : TranslationCallback {
                override fun onLoaded(translations: HashMap<String, String>) {
                    startActivity(
                        Intent(
                            this@POTPropertyActivity,
                            HomeDashboardView::class.java
                        )
                    )
                }
            })


        }
    }

    @Override
    override fun onError(message: String) {
    }

    companion object {
        @JvmField
        val DEFAULT_INDEX: Int = 0
    }
}

/*
 * Shows the pot tags stored for one property as a searchable, filterable list, with header buttons
 * that lead to the home dashboard, settings or back to the property screen. onCreate applies the
 * saved theme and reads the property id saved under INIT_PROPERTY. It loads one page of tags into
 * the shared items list and attaches a PotListAdapter to the RecyclerView. Typed search text goes
 * to the adapter's Filter. The filter icon opens a popup menu whose choice refills items, builds a
 * new adapter and may apply a tolerance filter. Menu labels, heading and search hint come from
 * string resources when the locale is en_GB, otherwise from a Translator callback. Leaving the
 * screen by any of the navigation paths first disables the filter and clears the filter type in
 * PrefsStore.
 */
package io.mytag.mytagio.potModule.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.PrefsStore
import app.config.AppConfig
import database.TagDatabase
import app.pot.adapter.PotListAdapter
import app.pot.adapter.PotListAdapter.ToleranceType
import app.pot.model.PotTag
import app.pot.ui.PotListScrollListener
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator
import io.mytag.mytagio.activity.HomeDashboardView
import io.mytag.mytagio.activity.SettingsViewActivity
import io.mytag.mytagio.dev.R

class POTListActivity : AppCompatActivity() , TranslationHost{

    /**
     * Mode codes handed to NavigationClickListener; its when-block picks the click action by
     * comparing against these values.
     */
    companion object {
        private const val INITIAL_INDEX = 0
        private const val IO_TAG_SEARCH = 1
        private const val IO_TAG_SETTINGS = 2
    }

    /**
     * Set once in onCreate from the saved theme preference; it picks the search box styling.
     */
    var isDarkTheme:Boolean = false
    private lateinit var recyclerView: RecyclerView
    lateinit var searchView:SearchView
    lateinit var headingView : TextView
    lateinit var logoView:ImageView
    /**
     * Property id used as the query argument for both the paged load and the full count query; it
     * stays empty when nothing is stored under INIT_PROPERTY.
     */
    private var initProperty:String =""
    lateinit var filterButton:ImageView
    lateinit var settingsButton:ImageView
    /**
     * The single list instance every PotListAdapter in this class receives; filter choices clear
     * and refill it in place instead of replacing it.
     */
    @JvmField val items=ArrayList<PotTag>()
    /**
     * Replaced with a new instance on every filter menu choice, so the search listener always
     * filters whichever adapter was created last.
     */
    lateinit var adapter: PotListAdapter
    @JvmField var isLoaded = false
    /**
     * Passed as the first argument of getPotTagPage, alongside initProperty.
     */
    private var defaultPropertyId="0"

    /**
     * Titles for the three filter menu items. They are empty strings until either the resource
     * branch or the Translator callback in onCreate fills them, so a menu opened before
     * translation finishes shows blank titles.
     */
    var inToleranceLabel=""
    var outOfToleranceLabel=""
    var allLabel=""

    /**
     * On create activity
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before setContentView so the inflated layout uses the chosen
        // style.
        super.onCreate(savedInstanceState)
        isDarkTheme = if(PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme)
            true
        } else {
            setTheme(R.style.LightTheme)
            false
        }
        setContentView(R.layout.activity_pot_list)
        // The !! throws if the chosen theme provides no action bar.
        supportActionBar!!.hide()
        // A missing locale is stored as en_GB, which later sends label loading down the resource
        // branch instead of Translator.
        if(PrefsStore.getLocale(this)=="") {
            PrefsStore.setLocale(this,"en_GB")
        }
        searchView = findViewById(R.id.searchView)!!
        filterButton = findViewById(R.id.imageFilterPoT)!!
        // Opening this screen turns the filter flag on with an empty type; each navigation path
        // away sets it back to false.
        PrefsStore.setFilterEnabled(this, true)
        PrefsStore.setFilterType(this, "")
        headingView=findViewById(R.id.pot_heading)!!
        val tf = Typeface.createFromAsset(assets, "font/Montserrat-SemiBold.ttf")
        headingView.typeface = tf

        if(isDarkTheme) {
            searchView.setBackgroundResource(R.drawable.round_shape)
            searchView.queryHint=resources.getString(R.string.search_hint)
        } else {
            searchView.setBackgroundResource(R.drawable.round_shape_light)
            searchView.queryHint=resources.getString(R.string.search_hint)
            // In the light theme the search field's inner text view gets black hint and text; the
            // !! throws if that inner view is not found.
            searchView.findViewById<TextView>(R.id.search_src_text)!!.setHintTextColor(Color.BLACK)
            searchView.findViewById<EditText>(R.id.search_src_text)!!.setTextColor(Color.BLACK)
        }
        logoView=findViewById(R.id.mytaglogo)!!
        // The logo uses INITIAL_INDEX mode, which opens the home dashboard.
        logoView.setOnClickListener(NavigationClickListener(
            INITIAL_INDEX,
            this
        ))
        recyclerView= findViewById(R.id.pot_list_rcl)!!
        // This layout manager is replaced by the identical one assigned just before the adapter is
        // attached.
        recyclerView.layoutManager= LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        val db = TagDatabase(this)

            // getString falls back to "" when the key is absent, so the !! only guards the
            // nullable platform type.
            initProperty = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)?.getString(
                "INIT_PROPERTY",""
            )!!


        //load data-pot pagination wise
        var potList: List<PotTag> = db.getPotTagPage(defaultPropertyId,initProperty)
        // Clearing first keeps items equal to exactly the loaded page if onCreate runs again on
        // the same instance.
        items.clear()
        items.addAll(potList)
        // The adapter holds the shared items list, so later in-place refills of items change what
        // a new adapter starts with.
        adapter= PotListAdapter(this, items)
        recyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // A second, unpaged query reads every row whose address matches initProperty; only the
        // resulting count is used.
        val allPots = ArrayList<PotTag>()
        try {
            allPots.addAll(
                db.queryPotTags(
                    "SELECT * FROM pot_table WHERE address=? ORDER BY days_remaining ",
                    arrayOf(initProperty),
                    false
                )
            )
        } catch (e: Exception) {
            // On any query failure allPots stays empty, so the count is 0 and no scroll listener
            // is attached.
            if (AppConfig.debugEnabled) {
                e.message
            }
        }
        // The paging listener is attached only above 121 rows: 121 rows adds nothing, while 122
        // rows attaches PotListScrollListener.
        val itemCount:Int = allPots.size
        // attach the paging scroll listener only for long lists
        if(itemCount > 121) {
            recyclerView.addOnScrollListener(PotListScrollListener(this))
        }
        // For en_GB the labels are set at once from bundled strings; for any other locale they
        // stay empty until the "pot" dictionary callback runs.
        if(PrefsStore.getLocale(this)=="en_GB") {
        //property labels
        inToleranceLabel = resources.getString(R.string.pot_In_Tolerance)
        outOfToleranceLabel = resources.getString(R.string.pot_Out_of_Tolerance)
        allLabel = resources.getString(R.string.pot_All)
        } else {
            // Inside the callback each text is fetched by key through translate; the dictionary
            // argument itself is not read.
            Translator.getInstance().load("pot",this, object : TranslationCallback {
                override fun onLoaded(dictionary: HashMap<String, String>?) {
                    val trans= Translator.getInstance()
                    val heading: TextView = findViewById(R.id.pot_heading)!!
                    trans.translate("pot_heading", applicationContext)
                    heading.setText(trans.translate("pot_heading",applicationContext))
                    //menu item labels
                    inToleranceLabel = trans.translate("pot_In_Tolerance",applicationContext)
                    outOfToleranceLabel = trans.translate("pot_Out_of_Tolerance",applicationContext)
                    allLabel = trans.translate("pot_All",applicationContext)

                    // The same search view is looked up again before its hint is replaced with the
                    // translated text.
                    searchView= findViewById(R.id.searchView)!!
                    trans.translate("search_hint", applicationContext)
                    searchView.queryHint = trans.translate("search_hint", applicationContext)
                }
            })

        }

        // A click on the search box runs IO_TAG_SEARCH mode, which expands the field.
        searchView.setOnClickListener(NavigationClickListener(
            IO_TAG_SEARCH,
            this
        ))
        // The filter listener keeps potList, the first loaded page, as its source for every later
        // refill. The cast throws ClassCastException if getPotTagPage returns a list that is not
        // an ArrayList.
        filterButton?.setOnClickListener(FilterClickListener(this,
            potList as ArrayList<PotTag>
        ))
        // Each keystroke sends the current text to the adapter's Filter and re-attaches that
        // adapter; returning true marks the change as handled.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                try {
                    adapter.filter.filter(newText)
                    if (AppConfig.debugEnabled){
                        adapter?.itemCount.toString()
                    }
                    recyclerView.adapter = adapter
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }

            // Returning false leaves submit handling to SearchView's default behaviour.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })

        //navigation to settings screen
        settingsButton = findViewById(R.id.imageview_header_settings)!!
        // The settings icon runs IO_TAG_SETTINGS mode, which clears the filter and opens settings.
        settingsButton.setOnClickListener(NavigationClickListener(
            IO_TAG_SETTINGS,
            this
        ))
    }

    /**
     * On error
     *
     * @param message
     */
    override fun onError(message: String?) {
        //not used
    }

    /**
     * On back pressed navigate to pot property screen
     *
     */
    override fun onBackPressed() {
        // super is not called, so this activity is not finished; a new POTPropertyActivity is
        // started on top. For non-en_GB locales nothing happens until the "home" dictionary
        // callback fires, and only then are the filter flags reset and the screen started.
        if(PrefsStore.getLocale(this)!="en_GB") {
            Translator.getInstance().load("home",this, object : TranslationCallback {
                override fun onLoaded(dictionary: HashMap<String, String>?) {
                    PrefsStore.setFilterEnabled(this@POTListActivity, false)
                    PrefsStore.setFilterType(this@POTListActivity, "")
                    startActivity(
                        Intent(
                            this@POTListActivity,
                            POTPropertyActivity::class.java
                        )
                    )
                }
            })
        }else {
            PrefsStore.setFilterEnabled(this@POTListActivity, false)
            PrefsStore.setFilterType(this@POTListActivity, "")
            startActivity(
                Intent(
                    this@POTListActivity,
                    POTPropertyActivity::class.java
                )
            )
        }
    }

    /**
     * Show loading
     *
     */
    override fun showLoading() {
    }

    /**
     * On translations ready
     *
     * @param translations
     */
    override fun onTranslationsReady(translations: HashMap<String, String>?) {
        //not used
    }

    /**
     * Navigation click listener
     *
     * @constructor
     *
     * @param mode
     */
    private class NavigationClickListener(private val mode: Int, val target: Any) : View.OnClickListener {
        /**
         * target is cast to POTListActivity on every use and throws ClassCastException for any
         * other object. The home and settings modes both reset the filter prefs and start their
         * screen with request code 102.
         */
        override fun onClick(view: View) {

            //click event to navigate to search page, settings page, home page
            when (mode) {
                INITIAL_INDEX -> {
                    PrefsStore.setFilterEnabled((target!! as POTListActivity), false)
                    PrefsStore.setFilterType((target!! as POTListActivity), "")
                    val i = Intent((target!! as POTListActivity), HomeDashboardView::class.java)
                    (target!! as POTListActivity).startActivityForResult(i, 102)
                }
                IO_TAG_SEARCH -> {
                    val searchView= (target!! as POTListActivity).searchView
                    // Setting isIconified to false expands the search view so the user can type.
                    searchView.isIconified = false
                }
                IO_TAG_SETTINGS -> {
                    PrefsStore.setFilterEnabled(
                        (target!! as POTListActivity),
                        false
                    )
                    PrefsStore.setFilterType((target!! as POTListActivity), "")
                    val i = Intent(
                        (target!! as POTListActivity),
                        SettingsViewActivity::class.java
                    )
                    (target!! as POTListActivity).startActivityForResult(i, 102)
                }
            }
        }
    }

    /**
     * Gets recycler view
     *
     * @return
     */
    fun getRecyclerView(): RecyclerView {
        // Used by the filter menu listener to attach each newly built adapter.
        return recyclerView
    }

    /**
     * Filter click listener
     *
     * @constructor
     *
     * @param activity
     * @param list
     */
    private class FilterClickListener(activity: POTListActivity, list: ArrayList<PotTag>) : View.OnClickListener {
        /**
         * Constructor values are kept as properties so FilterMenuItemClickListener can reach the
         * activity and source list through its filterClick reference.
         */
        val activity = activity
        val list = list

        /**
         * Handles the onclick event of the filter imageview
         * 
         * @param v the clicked view
         */
        override fun onClick(v: View) {

            // Before the menu opens, the query is cleared without submitting and the search view
            // is collapsed.
            activity.searchView.setQuery("", false)
            activity.searchView.isIconified = true
            val menu = PopupMenu(activity, v)
            val inflater = menu.menuInflater
            inflater.inflate(
                R.menu.filter_menu,
                menu.menu
            )
            // findItem returns null when the menu resource lacks the id, and setting the title on
            // that null item would throw.
            val item1 =
                menu.menu.findItem(R.id.menu_In_Tolerance)
            item1.title=activity.inToleranceLabel
            val item2 =
                menu.menu.findItem(R.id.menu_Out_of_Tolerance)
            item2.title=activity.outOfToleranceLabel
            val itemAll =
                menu.menu.findItem(R.id.menu_All)
            itemAll.title=activity.allLabel
            //Check if filter is enabled
            if (activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
                    ?.getBoolean(
                        "INIT_FILTER",
                        false
                    )!!
            ) {
                // The check mark is set only when the INIT_FILTER preference is true. IN_TOLERANCE
                // checks item1, OUT_TOLERANCE checks item2, and anything else checks All,
                // including the empty type written by onCreate.
                if (PrefsStore.getFilterType(activity) == ToleranceType.IN_TOLERANCE.toString()) {
                    item1.isChecked = true
                } else if (PrefsStore.getFilterType(activity) == ToleranceType.OUT_TOLERANCE.toString()) {
                    item2.isChecked = true
                } else {
                    itemAll.isChecked = true
                }
            }
            // Both listeners are attached before show so the first click is handled.
            menu.setOnMenuItemClickListener(
                FilterMenuItemClickListener(
                    this
                )
            )
            menu.setOnDismissListener(
                FilterMenuDismissListener()
            )
            menu.show()
        }

        /**
         * Filter menu item click listener
         *
         * @constructor
         *
         * @param filterClick
         */
        private class FilterMenuItemClickListener(private val filterClick: FilterClickListener) : PopupMenu.OnMenuItemClickListener {
            /**
             * Handles the onclick event of the current filter items
             * 
             * @param view
             */
            override fun onMenuItemClick(view: MenuItem): Boolean {
                // The tapped item is checked and the filter flag enabled before the branch stores
                // the matching filter type.
                var focusedItem = view.getItemId()
                view.isChecked = true
                PrefsStore.setFilterEnabled(filterClick.activity, true)
                when (focusedItem) {
                    R.id.menu_In_Tolerance -> {
                        PrefsStore.setFilterType(
                            filterClick.activity,
                            ToleranceType.IN_TOLERANCE.toString()
                        )
                        // Each branch refills items from the list captured at construction, builds
                        // a fresh adapter and attaches it. Any text filter applied to the previous
                        // adapter is dropped.
                        filterClick.activity.items.clear()
                        filterClick.activity.items.addAll(filterClick.list!!)
                        filterClick.activity.adapter =
                            PotListAdapter(
                                filterClick.activity,
                                filterClick.activity.items
                            )
                        // Only the In and Out branches call applyToleranceFilter, with the
                        // tolerance type matching the choice.
                        filterClick.activity.adapter.applyToleranceFilter(ToleranceType.IN_TOLERANCE)
                        filterClick.activity.getRecyclerView().adapter =
                            filterClick.activity.adapter
                    }
                    R.id.menu_Out_of_Tolerance -> {
                        PrefsStore.setFilterType(
                            filterClick.activity,
                            ToleranceType.OUT_TOLERANCE.toString()
                        )
                        filterClick.activity.items.clear()
                        filterClick.activity.items.addAll(filterClick.list!!)
                        filterClick.activity.adapter =
                            PotListAdapter(
                                filterClick.activity,
                                filterClick.activity.items
                            )
                        filterClick.activity.adapter.applyToleranceFilter(ToleranceType.OUT_TOLERANCE)
                        filterClick.activity.getRecyclerView().adapter =
                            filterClick.activity.adapter
                    }
                    // All stores NONE and shows the unfiltered source list without any tolerance
                    // filtering.
                    R.id.menu_All -> {
                        PrefsStore.setFilterType(
                            filterClick.activity,
                            ToleranceType.NONE.toString()
                        )
                        filterClick.activity.items.clear()
                        filterClick.activity.items.addAll(filterClick.list!!)
                        filterClick.activity.adapter =
                            PotListAdapter(
                                filterClick.activity,
                                filterClick.activity.items
                            )
                        filterClick.activity.getRecyclerView().adapter =
                            filterClick.activity.adapter
                    }
                    else -> {
                        // An unknown item id is handled the same way as All.
                        PrefsStore.setFilterType(
                            filterClick.activity,
                            ToleranceType.NONE.toString()
                        )
                        filterClick.activity.items.clear()
                        filterClick.activity.items.addAll(filterClick.list!!)
                        filterClick.activity.adapter =
                            PotListAdapter(
                                filterClick.activity,
                                filterClick.activity.items
                            )
                        filterClick.activity.getRecyclerView().adapter =
                            filterClick.activity.adapter
                    }
                }
                // Returning true marks the menu click as consumed.
                return true
            }

        }

        /**
         * Filter menu dismiss listener
         *
         * @constructor
         */
        private class FilterMenuDismissListener : PopupMenu.OnDismissListener {

            /**
             * Do nothing
             *
             * @param menu
             */
            override fun onDismiss(menu: PopupMenu?) {
                //do nothing
            }

        }
    }

}

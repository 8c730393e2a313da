/*
 * Shows a list of property names, lets the user narrow it with a text filter, and opens
 * POTListActivity for the tapped name. The constructor's list becomes both the full source (items)
 * and the shown list (filteredItems). PropertyFilter matches against items, swaps filteredItems
 * and redraws every row. A tap saves the name through PrefsStore and starts the activity for a
 * result, so context must be an Activity. A filter with no matches shows a snackbar whose text
 * depends on the locale read once at construction.
 */
package app.pot.adapter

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
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.api.PrefsStore
import app.translation.Translator
import com.google.android.material.snackbar.Snackbar
import io.mytag.mytagio.dev.R
import io.mytag.mytagio.potModule.view.POTListActivity

class PropertyListAdapter(var context: Context, list: ArrayList<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    var items: ArrayList<String> = ArrayList()
    var filteredItems: ArrayList<String> = ArrayList()
    val emptyViewType = 1
    var isEnglish: Boolean = true
    var langManager: Translator = Translator.getInstance()
    var layout: LinearLayout? = null

    init {
        filteredItems = ArrayList()
        // items and filteredItems are the same list object here. An empty query later publishes
        // items itself, so the two share one object again.
        items = list
        filteredItems = list
        // The locale is read once, so a later change is not seen. Only "en_GB" counts as English;
        // every other locale gets its text from Translator.
        isEnglish = PrefsStore.getLocale(context) == "en_GB"
    }

    override fun getFilter(): Filter? {
        // Each call builds a new PropertyFilter, but all of them read and write this adapter's
        // fields.
        return PropertyFilter()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int):  RecyclerView.ViewHolder {
           // Both view types inflate the same layout into a PropertyViewHolder, so the type
           // returned by getItemViewType does not change how a row looks.
           return when (viewType) {
                0 -> PropertyViewHolder(
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.audit_property_list, viewGroup, false)
                )
                else -> PropertyViewHolder(
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.audit_property_list, viewGroup, false)
                )
            }

    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        when (viewHolder) {
            is PropertyViewHolder -> {
                if (filteredItems != null) {
                    // Position i indexes filteredItems, the same list that getItemCount sizes, so
                    // bound rows follow the current filter.
                    viewHolder.label.text = filteredItems[i]

                }


                // A new listener replaces the old one on each bind. It reads the label text at
                // click time, so it uses the name the recycled holder shows now.
                viewHolder.label.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        var intent: Intent =
                            Intent(context, POTListActivity::class.java)
                        // The name travels both as the "propertyname" extra and through
                        // PrefsStore, and the store is written before the activity starts.
                        intent.putExtra("propertyname", viewHolder.label.text.toString())
                        PrefsStore.setProperty(context, viewHolder.label.text.toString())
                        PrefsStore.getProperty(context)
                        (context as Activity).startActivityForResult(intent, 2)

                    }
                })


            }
        }
    }

    override fun getItemViewType(position: Int): Int {

        // A null entry maps to emptyViewType and any other entry to 0.
        return when(filteredItems[position]) {
            null -> emptyViewType
            else -> 0
        }
    }

    class PropertyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * The font is applied once per holder, in the init below, not on each bind.
         */
        val label: TextView = itemView.findViewById(R.id.label_poc_address)!!


        init {
            label.setTypeface(
                Typeface.createFromAsset(
                    itemView.context.assets,
                    "font/Montserrat-SemiBold.ttf"
                )
            )
        }

    }

    inner class PropertyFilter : Filter() {
        /**
         * performFiltering runs on the Filter's worker thread. A query matches as a
         * case-insensitive substring: "oak" keeps "Oak House" and "Broadoak" and drops "Elm
         * Court".
         */
        override fun performFiltering(cs: CharSequence): FilterResults {
            val results = FilterResults()
            val filteredT: ArrayList<String> = ArrayList()
            // An empty query returns the full items list as it is, not a copy.
            if (cs.length == 0) {
                results.count = items.size
                results.values = items
            } else {

                for (item in items) {
                    if (item!!.toLowerCase().contains(cs.toString().toLowerCase(), false)) {
                        filteredT.add(item)
                    }
                }

                results.count = filteredT.size
                results.values = filteredT
            }
            return results
        }

        override fun publishResults(cs: CharSequence, results: FilterResults) {
            // publishResults runs on the main thread. It replaces the shown list and then redraws
            // all rows.
            filteredItems = results.values as ArrayList<String>
            notifyDataSetChanged()
            // Any query with zero matches shows the message. The English locale uses the string
            // resource, and other locales use the Translator key "not_found".
            if (filteredItems.size == 0) {
                if (isEnglish)
                    showSnackbar(context.resources.getString(R.string.not_found))
                else
                    showSnackbar(langManager.translate("not_found", context))
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    /**
     * Logs the text at error level and anchors the snackbar to the LinearLayout with id linear in
     * the host Activity. If that view is absent, the !! below throws.
     */
    fun showSnackbar(text: String) {
        Log.e("sync ", text)
        layout =
            (context as Activity).findViewById<View>(R.id.linear) as LinearLayout
        val snackbar = Snackbar.make(
            layout!!,
            text,
            Snackbar.LENGTH_LONG
        )
        val view = snackbar.view
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary2))
        val txtvwSnackBar =
            view.findViewById<View>(R.id.snackbar_text) as TextView
        txtvwSnackBar.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack))
        txtvwSnackBar.textSize = 12f
        // VERSION_CODES.M is API 23. Older releases centre the text with gravity instead of
        // textAlignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            txtvwSnackBar.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        } else {
            @Suppress("DEPRECATION")
            txtvwSnackBar.gravity = Gravity.CENTER_HORIZONTAL
        }
        snackbar.show()
    }

}

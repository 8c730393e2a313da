/*
 * RecyclerView adapter that lists property addresses, can be searched through a filter, and opens
 * the quality audit screen for a tapped address. It keeps the full list in items and the shown
 * list in arraylist. The filter replaces arraylist, and every count, bind and view-type lookup
 * reads it. Tapping a row saves the address as the current property and starts the audit activity
 * for a result. showSnackbar is static so the filter can show its empty-result message through it.
 */
package app.audit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.api.PrefsStore;
import app.translation.Translator;
import io.mytag.mytagio.activity.QualityAuditActivity;
import io.mytag.mytagio.dev.R;

import java.util.ArrayList;

public class PropertyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full, unfiltered address list; the filter always searches this one.
     */
    public ArrayList<String> items = new ArrayList<>();
    /**
     * The list currently on screen. It starts as the same list as items and is replaced by each
     * filter result.
     */
    public ArrayList<String> arraylist;
    public Context context;
    /**
     * Set once from the stored locale at construction. It is true only for en_GB, which picks
     * resource strings over translations.
     */
    public Boolean isEnglish = true;
    public Translator localizer = Translator.getInstance();

    /**
     * Layout that last anchored a snackbar; showSnackbar assigns it.
     */
    public LinearLayout l;

    /**
     * addresses must not be null, because getItemCount reads its size through arraylist.
     */
    public PropertyListAdapter(Context context, ArrayList<String> addresses) {
        this.context = context;
        this.items = addresses;
        this.arraylist = items;
        String Locale_Language = PrefsStore.getLocale(context);
        isEnglish = Locale_Language.equals("en_GB");
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the viewType.
        View v;
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audit_property_list, parent, false);
        return new PropertyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PropertyViewHolder) {
            final PropertyViewHolder viewHolder = (PropertyViewHolder) holder;
            try {
                // A NullPointerException here is reported to Crashlytics, and the row still gets
                // the click listener below.
                if (this.arraylist != null) {
                    final String item = this.arraylist.get(position);
                    viewHolder.addressLabel.setText(item);
                    viewHolder.addressLabel.setOnClickListener(new PropertyItemClickListener(viewHolder));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // This listener replaces the one set above, since a view keeps only its latest click
            // listener. A tap saves the label text as the current property and starts
            // QualityAuditActivity with request code 2, so the context must be an Activity.
            viewHolder.addressLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QualityAuditActivity.class);
                    intent.putExtra("propertyname", viewHolder.addressLabel.getText().toString());
                    PrefsStore.setProperty(context, viewHolder.addressLabel.getText().toString());
                    PrefsStore.getProperty(context);
                    ((Activity) context).startActivityForResult(intent, 2);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries report type 1 and others 0, but both get the same holder.
        return arraylist.get(position) == null ? 1 : 0;
    }

    /**
     * The adapter's context must be an Activity whose layout holds R.id.linear; the message is
     * also logged.
     */
    public static void showSnackbar(PropertyListAdapter adapter, String message) {
        Log.e("sync ", message);
        adapter.l = ((Activity) adapter.context).findViewById(R.id.linear);
        Snackbar snackbar = Snackbar.make(adapter.l,
                message, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.colorPrimary2));
        TextView snackTextView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(ContextCompat.getColor(adapter.context, R.color.backgroundColorBlack));
        snackTextView.setTextSize(12);
        // Devices at API 23 (M) or above center the text by alignment; older ones center it by
        // gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            snackTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            snackTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }



    @Override
    public Filter getFilter() {
        return new PropertyFilter();
    }

    /**
     * The search QualityAuditPropertyActivity runs as adapter.new PropertyFilter(); the
     * top-level app.audit.ui.PropertyFilter does the work over this adapter.
     */
    public class PropertyFilter extends app.audit.ui.PropertyFilter {
        public PropertyFilter() {
            super(PropertyListAdapter.this);
        }
    }

    public class PropertyViewHolder extends RecyclerView.ViewHolder {
        public TextView addressLabel;

        public PropertyViewHolder(View itemView) {
            super(itemView);
            addressLabel = itemView.findViewById(R.id.label_poc_address);
            // The font is loaded from assets for each new holder.
            Typeface typeFace = Typeface.createFromAsset(itemView.getContext().getAssets(), "font/Montserrat-SemiBold.ttf");
            addressLabel.setTypeface(typeFace);
        }
    }
}

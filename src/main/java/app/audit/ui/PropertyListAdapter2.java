/*
 * RecyclerView adapter listing property names with search. allItems holds the full list and
 * visibleItems the rows shown; both start as the list passed in, and the filter from getFilter
 * replaces visibleItems with each search result. Tapping a row records the name as the initial
 * property in shared preferences and opens the schedule screen for it. The static showSnackbar
 * shows messages in the hosting activity's layout; the filter uses it when a search finds nothing.
 */
package app.audit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.mytag.mytagio.activity.PopScheduleActivitynew;
import io.mytag.mytagio.dev.R;

import java.util.ArrayList;

import app.api.PrefsStore;
import app.translation.Translator;

public class PropertyListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public ArrayList<String> allItems = new ArrayList<>();

    public ArrayList<String> visibleItems = new ArrayList<>();


    public LinearLayout l;

    public Context context;
    /**
     * True only when the stored locale is exactly "en_GB"; it chooses between string resources and
     * Translator lookups for messages.
     */
    public Boolean isEnglish = true;

    public Translator translator = Translator.getInstance();

    /**
     * The context must be an Activity, since the row click and showSnackbar cast it to one.
     */
    public PropertyListAdapter2(Context mContext, ArrayList<String> items) {
        super();
        this.context = mContext;
        this.allItems = items;
        this.visibleItems = items;
        isEnglish = PrefsStore.getLocale(context).equals("en_GB");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
        View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.pop_property_list, vg, false);
        return new PropertyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvh, int i) {
        if (rvh instanceof PropertyViewHolder) {

            PropertyViewHolder holder = (PropertyViewHolder) rvh;
            holder.setValue(i);

            // Set after setValue, so this listener replaces the PropertyClickListener attached
            // there and is the one that runs on a tap.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, PopScheduleActivitynew.class);
                    intent.putExtra("propertyname", holder.label.getText().toString());

                    // commit writes the chosen name synchronously, so INIT_PROPERTY is saved
                    // before the schedule screen starts; its result comes back with request code
                    // 2.
                    SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE).edit();
                    editor.putString("INIT_PROPERTY", holder.label.getText().toString());
                    editor.commit();

                    PrefsStore.getProperty(context);

                    ((Activity) context).startActivityForResult(intent, 2);

                }
            });
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Null entries report type 1 and others 0, but onCreateViewHolder ignores the type and
        // inflates the same row layout.
        return visibleItems.get(position) == null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter bound to this adapter.
        return new PropertyFilter();
    }

    /**
     * The search PopPropertyList runs as adapter.new PropertyFilter(); PopPropertyFilter does the
     * work over this adapter.
     */
    public class PropertyFilter extends PopPropertyFilter {
        public PropertyFilter() {
            super(PropertyListAdapter2.this);
        }
    }


    public class PropertyViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public PropertyViewHolder(View v) {
            super(v);
            this.label = (TextView) v.findViewById(R.id.label_poc_address);
            // The typeface is loaded from assets once per created holder, not on every bind.
            final Typeface font = Typeface.createFromAsset(v.getContext().getAssets(), "font/Montserrat-SemiBold.ttf");
            this.label.setTypeface(font);


        }

        public void setValue(final int position) {
            // A NullPointerException while binding is logged and reported to Crashlytics instead
            // of crashing the list.
            try {
                if (visibleItems != null) {
                    this.label.setText(visibleItems.get(position));
                    this.label.setOnClickListener(new PropertyClickListener(this));
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    public static void showSnackbar(@NonNull PropertyListAdapter2 propertyListAdapter2, @NonNull String errorMessage) {
        Log.e("sync ", errorMessage);
        // Looks up the view with id linear in the activity and keeps it in the adapter's l field
        // as the snackbar anchor.
        propertyListAdapter2.l = ((Activity) propertyListAdapter2.context).findViewById(R.id.linear);
        Snackbar snackbar = Snackbar.make(propertyListAdapter2.l, errorMessage, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(propertyListAdapter2.context, R.color.colorPrimary2));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(propertyListAdapter2.context, R.color.backgroundColorBlack));
        textView.setTextSize(12);
        // Centered text uses text alignment on API 23 and later and horizontal gravity before
        // that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }
}

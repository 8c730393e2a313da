/*
 * Searches the adapter's full audit list and shows the matches. performFiltering builds the result
 * from adapter.items, and publishResults puts it into adapter.displayItems and refreshes the list.
 * A snackbar is shown when nothing matches.
 */
package app.audit.ui;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.survey.model2.AuditItem;
import io.mytag.mytagio.dev.R;

import java.util.ArrayList;

/**
 * Works directly on a given AuditAdapter2's public fields. AuditAdapter2.AuditFilter is a thin
 * subclass that passes in its outer adapter.
 */
public class AuditFilter extends Filter {
    public final AuditAdapter2 adapter;

    public AuditFilter(AuditAdapter2 adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * A null or empty constraint returns adapter.items itself, so displayItems becomes the same
     * list again. Otherwise an item matches when its tag note, address or tag id contains the
     * text, ignoring case; for example, "MAIN" matches the address "12 Main St". A null field on
     * any item throws.
     */
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        ArrayList<AuditItem> filteredConvVersionList = new ArrayList<>();
        if (constraint == null || constraint.length() == 0) {
            results.count = adapter.items.size();
            results.values = adapter.items;
        } else {
            for (int i = 0; i < adapter.items.size(); i++) {
                AuditItem model = adapter.items.get(i);

                if (model.tagNote.toLowerCase().contains(constraint.toString().toLowerCase
                        ()) || model.address.toLowerCase().contains(constraint.toString().toLowerCase
                        ()) || model.tagId.toLowerCase().contains(constraint.toString()
                        .toLowerCase())) {
                    filteredConvVersionList.add(model);
                }
            }
            results.count = filteredConvVersionList.size();
            results.values = filteredConvVersionList;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // The unchecked cast relies on performFiltering always putting an ArrayList<AuditItem>
        // into values.
        adapter.displayItems = (ArrayList<AuditItem>) results.values;
        adapter.notifyDataSetChanged();
        // An empty result shows a long snackbar anchored at the host activity's R.id.linear view,
        // which requires the adapter context to be an Activity.
        if (adapter.displayItems.size() == 0) {
            String msg = adapter.context.getResources().getString(R.string.not_found);
            Log.e("sync ", msg);
            adapter.layout = ((Activity) adapter.context).findViewById(R.id.linear);
            Snackbar snackbar = Snackbar.make(adapter.layout, msg, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.colorPrimary2));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(adapter.context, R.color.backgroundColorBlack));
            textView.setTextSize(12.0F);
            // setTextAlignment is used from API 23; older versions center the text with gravity
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            snackbar.show();
        }
    }
}

/*
 * Narrows AuditAdapter3's rows to the entries that match a search text. performFiltering reads
 * adapter.allItems and returns either a new list of matches or allItems itself. Android's Filter
 * runs that on a worker thread, then calls publishResults on the main thread. publishResults puts
 * the list in visibleItems, refreshes the view and shows a not-found snackbar when the list is
 * empty.
 */
package app.audit.ui;

import android.widget.Filter;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.survey.model2.AssetRenewal;

/**
 * Case-insensitive substring match on assetName, address or assetType, always searched over
 * allItems, never over the current visible subset. Used as AuditAdapter3.AuditFilter.
 */
public class AssetRenewalFilter extends Filter {
    public final AuditAdapter3 adapter;

    public AssetRenewalFilter(AuditAdapter3 auditAdapter3) {
        this.adapter = auditAdapter3;
    }

    @Override // android.widget.Filter
    public Filter.FilterResults performFiltering(CharSequence charSequence) {
        Filter.FilterResults filterResults = new Filter.FilterResults();
        ArrayList arrayList = new ArrayList();
        // A null or empty query returns allItems itself, not a copy, so visibleItems becomes the
        // full list object again.
        if (charSequence != null && charSequence.length() != 0) {
            Iterator<AssetRenewal> it = this.adapter.allItems.iterator();
            while (it.hasNext()) {
                AssetRenewal next = it.next();
                // The query is lowercased again for each field, and a null assetName, address or
                // assetType throws NullPointerException.
                if (next.assetName.toLowerCase().contains(charSequence.toString().toLowerCase()) || next.address.toLowerCase().contains(charSequence.toString().toLowerCase()) || next.assetType.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    arrayList.add(next);
                }
            }
            filterResults.count = arrayList.size();
            filterResults.values = arrayList;
        } else {
            filterResults.count = this.adapter.allItems.size();
            filterResults.values = this.adapter.allItems;
        }
        return filterResults;
    }

    @Override // android.widget.Filter
    public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        String translate;
        AuditAdapter3 auditAdapter3 = this.adapter;
        auditAdapter3.visibleItems = (ArrayList) filterResults.values;
        auditAdapter3.notifyDataSetChanged();
        // This also fires when the query is empty and allItems has no entries.
        if (this.adapter.visibleItems.size() == 0) {
            // This uses the locale fixed when the adapter was built, not the locale stored now.
            if (this.adapter.isEnLocale) {
                auditAdapter3 = this.adapter;
                translate = auditAdapter3.context.getResources().getString(R.string.not_found);
            } else {
                auditAdapter3 = this.adapter;
                translate = auditAdapter3.translations.translate("not_found", auditAdapter3.context);
            }
            AuditAdapter3.showSnackbar(auditAdapter3, translate);
        }
    }
}

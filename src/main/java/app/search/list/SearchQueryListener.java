/*
 * Filters the adapter on each text change by running a new SearchAdapter.ItemFilter with the new
 * text. Both methods return false, so SearchView keeps its default handling, and submit does
 * nothing else.
 */
package app.search.list;

import androidx.appcompat.widget.SearchView;

import kotlin.jvm.internal.Intrinsics;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SearchAdapter this$0;

    public SearchQueryListener(SearchAdapter adapter) {
        this.this$0 = adapter;
    }

    @Override
    public boolean onQueryTextChange(String str) {
        Intrinsics.checkNotNullParameter(str, "newText");
        new SearchAdapter.ItemFilter(this.this$0).filter(str);
        return false;
    }


    @Override
    public boolean onQueryTextSubmit(String str) {
        Intrinsics.checkNotNullParameter(str, "query");
        return false;
    }
}

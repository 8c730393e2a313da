/*
 * Callback that receives a list of SearchableItem results together with a string.
 */
package app.search.list;

import java.util.ArrayList;

public interface SearchResultHandler {

    void onResults(ArrayList<SearchableItem> arrayList, String str);
}

package app.survey.model2;

import java.util.Comparator;

/**
 * Class: [SortableItem]
 * @description
 *
 * Base class whose items are compared by the key returned from [sortKey].
 * SortableItem implements the [Comparator] interface.
 *
 */
public class SortableItem implements Comparator {

    /*
     ********************************************************************************
     *                                                                              *
     * Returns the key used to compare items                                        *
     *                                                                              *
     ********************************************************************************
     */
    public String sortKey() {
        // The base key is null. compare calls compareTo on the first key, so items compared this
        // way must override this or a NullPointerException follows.
        return null;
    }
    /*
     ********************************************************************************
     *                                                                              *
     * Compare function                                                             *
     *                                                                              *
     * Compares the sort keys of both items                                         *
     *                                                                              *
     ********************************************************************************
     */
    @Override
    public int compare(Object item1, Object item2) {
        // Both arguments must be SortableItem or the cast throws ClassCastException. Keys use
        // String ordering, so "10" sorts before "9".
        String key1 = ((SortableItem)item1).sortKey();
        String key2 = ((SortableItem)item2).sortKey();
        return key1.compareTo(key2);
    }
}

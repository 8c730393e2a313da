/*
 * Orders SortableItem objects by sortKey parsed as an integer, largest first, because the
 * arguments are compared in swapped order; keys "3" and "10" sort as 10, 3.
 */
package app.activity.callback;

import app.survey.model2.SortableItem;

import java.util.Comparator;

public final class DescendingIdComparator implements Comparator {
    public static final DescendingIdComparator INSTANCE = new DescendingIdComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return Integer.compare(Integer.parseInt(((SortableItem) obj2).sortKey()), Integer.parseInt(((SortableItem) obj).sortKey()));
    }
}

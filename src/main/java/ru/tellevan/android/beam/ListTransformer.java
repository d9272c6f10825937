package ru.tellevan.android.beam;

import java.util.ArrayList;
import java.util.List;

/**
 * Common transformer of lists used to modify or filter items.
 * @param <A> Type of items in the list that we take and transform
 * @param <B> Type of items in the list that we get in return
 */
public class ListTransformer<A, B> {
    /**
     * Takes list of items of type A and transforms it to a list of items of type B.
     * Consider list of calls CallView and list of userpics as Bitmaps.
     * Filter used is one that gets only items with valid (non zero) userpic.
     * Operation here is Operation that returns for each CallView object it's userpic.
     * @param incoming List of items of type A for transformation
     * @param aOperation Operation used to generate B's from A's
     * @param aFilter Filter used to filter out A's unneeded in case of such are present
     * @return List of items of type B constructed from A's list by application of operations and filters
     */
    public List<B> transform(List<A> incoming,
                             Operation<B, A> aOperation,
                             Filter<A> aFilter) {
        // Always returns a new list, which is empty when the input is empty or the filter rejects
        // every item. Input order is kept.
        List<B> result = new ArrayList<B>();

        for ( A next : incoming ) {
            // The operation is applied only to items the filter accepts.
            if ( aFilter.isOk(next) ) result.add(aOperation.calculate(next));
        }

        return result;
    }
}

package ru.tellevan.android.beam;

import java.util.List;

/**
 * Interface used in item transformation for list.
 * @param <A> Class of item
 */
public interface ItemTransformer<A> {
    /**
     * Modify selected item in list
     * @param allItems  Full list of items
     * @param toModify  The item to be modified
     */
    public void modifyItem(List<A> allItems, A toModify);
}

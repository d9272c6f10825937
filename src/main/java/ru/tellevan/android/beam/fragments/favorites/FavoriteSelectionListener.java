/*
 * Tracks whether favorites selection is in progress from events delivered to its EventNode. The
 * constructor registers two listeners. A SelectFromContacts listener sets the flag on type 1000912
 * and clears it on 1000915. A back-button listener clears it. Callers poll isSelectingFavorites.
 */
package ru.tellevan.android.beam.fragments.favorites;

import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.events.BackButtonListener;
import ru.tellevan.android.beam.ui.events.BeamSelectFromContactsEventListener;
import ru.tellevan.android.beam.ui.events.SelectFromContacts;

public class FavoriteSelectionListener implements EventNodeContainer {

    private EventNode eventNode = new SimpleEventNode();

    /**
     * Starts false and is changed only by the two listeners. Any other SelectFromContacts type
     * leaves it as it is.
     */
    boolean selectingFavorites = false;

    private BeamSelectFromContactsEventListener favoriteSelectionListener = new BeamSelectFromContactsEventListener() {

        @Override
        public void onEventReceived(Event<SelectFromContacts> event) {
            int type = event.getData().getType();
            // Начало выбора избранных
            if (type == 1000912) {
                selectingFavorites = true;
            }
            // Окончание выбора избранных
            if (type == 1000915) {
                selectingFavorites = false;
            }
        }
    };

    private BackButtonListener headerListener = new BackButtonListener() {

        @Override
        public void onEventReceived(Event<Object> event) {
            // Back ends selection with no 1000915 event, and it does nothing when selection is not
            // active.
            if (selectingFavorites) {
                selectingFavorites = false;
            }
        }
    };

    public FavoriteSelectionListener() {
        eventNode.addEventListener(favoriteSelectionListener);
        eventNode.addEventListener(headerListener);
    }

    public boolean isSelectingFavorites() {
        return selectingFavorites;
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }

}

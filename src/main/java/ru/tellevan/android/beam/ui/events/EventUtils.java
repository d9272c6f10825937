/*
 * Wires event dispatchers to the listeners that can receive their events, across a group of event
 * nodes. connectFragments keeps the fragments that are EventNodeContainers, collects their nodes
 * and connects each ordered pair of distinct nodes. Connecting two nodes subscribes each side's
 * listeners to the other side's dispatchers, then repeats for every child node on either side. All
 * wiring ends in connect, which registers a listener only where dispatcher and listener match one
 * of its fixed type pairs and otherwise does nothing. The class keeps no state; its only effect is
 * the registrations left on the dispatchers.
 */
package ru.tellevan.android.beam.ui.events;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.tellevan.android.beam.ConnectionDispatcher;
import ru.tellevan.android.beam.ConnectionListener;
import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeDispatcher;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.system.LoginAttemptDispatcher;
import ru.tellevan.android.beam.system.LoginAttemptListener;

public class EventUtils {
	/**
	 * Builds the node list first so the nested loops pair nodes rather than containers; an empty
	 * or single-element input connects nothing.
	 */
	public static void connectEventNodes(List<EventNodeContainer> nodeContainers) {
		List<EventNode> nodes = new ArrayList<EventNode>();
		for (EventNodeContainer container : nodeContainers) {
			nodes.add(container.getEventNode());
		}
		
		// Both loops run over the whole list, so each pair is visited as (a, b) and later as (b,
		// a). Since the two-node overload already wires both directions, connect sees the same
		// dispatcher and listener twice for every pair, and the outcome of that depends on the
		// dispatcher's addEventListener.
		for (EventNode a : nodes) {
			for (EventNode b : nodes) {
				// Pairs for which equals holds, including a node paired with itself, are skipped,
				// so this method never wires a node to itself; interconnectEventNode does that.
				if (!a.equals(b)) {
					connectEventNodes(a, b);
				}
			}
		}
	}
	
	public static void connectEventNodeContainers(EventNodeContainer a, EventNodeContainer b) {
		connectEventNodes(a.getEventNode(), b.getEventNode());
	}
	
	/**
	 * Connects two node trees: the top nodes exchange dispatchers and listeners, then each child
	 * of a is connected to all of b and each child of b to all of a. Because those calls recurse
	 * the same way, every node under a ends up wired with every node under b. For example, with a
	 * holding child a1 and b holding child b1, the calls reach a-b, a1-b, b1-a1, b1-a and a1-b1. A
	 * node is never wired to itself or its own children, and a child list leading back to an
	 * ancestor makes the recursion never end.
	 */
	public static void connectEventNodes(EventNode a, EventNode b) {
		Collection<EventDispatcher<?>> dispatchersA = a.getEventDispatchers();		
		Collection<EventDispatcher<?>> dispatchersB = b.getEventDispatchers();
		Collection<EventListener<?>> listenersA = a.getEventListeners();
		Collection<EventListener<?>> listenersB = b.getEventListeners();
				
		// Wiring runs both ways so events fired on either node reach listeners on the other.
		connectSets(dispatchersA, listenersB);
		connectSets(dispatchersB, listenersA);
		
		List<EventNode> childrenA = a.getEventNodes();
		List<EventNode> childrenB = b.getEventNodes();
				
		if (childrenA.size() > 0) {
			for (EventNode childA : childrenA) {
				connectEventNodes(childA, b);
			}	
		}
		
		if (childrenB.size() > 0) {
			for (EventNode childB : childrenB) {
				connectEventNodes(childB, a);
			}
		}
	}
	
	/**
	 * Offers every listener to every dispatcher; with n dispatchers and m listeners connect runs n
	 * times m times, and mismatched pairs are dropped there.
	 */
	public static void connectSets(Collection<EventDispatcher<?>> dispatchers, Collection<EventListener<?>> listeners) {
		for (EventDispatcher<?> dispatcher : dispatchers) {
			addListenersToDispatcher(dispatcher, listeners);
		}
	}
	
	public static void addListenersToDispatcher(EventDispatcher<?> dispatcher, Collection<EventListener<?>> listeners) {
		for (EventListener<?> listener : listeners) {
			connect(listener, dispatcher);
		}
	}
	
	/**
	 * Takes the listener as Object, so any object can be passed; one that implements none of the
	 * listener interfaces checked in connect gains no registrations.
	 */
	public static void addDispatchersToListener(Object listener, Collection<EventDispatcher<?>> dispatchers) {
		for (EventDispatcher<?> dispatcher : dispatchers) {
			connect(listener, dispatcher);
		}
	}
	
	/**
	 * Registers listener on dispatcher for each matching dispatcher and listener interface pair
	 * listed below. The checks are independent ifs, not an else chain, so an object implementing
	 * several dispatcher types paired with one implementing several listener types is registered
	 * once per matching pair. A new event type needs its own pair added here, or nodes carrying it
	 * are never wired.
	 */
	private static void connect(Object listener, Object dispatcher) {
		// Returns early on null; the instanceof tests below would also reject null, so this only
		// saves walking through them.
		if (dispatcher == null || listener == null) {
			return;
		}

		if (dispatcher instanceof PhoneEventDispatcher && listener instanceof PhoneEventListener) {
			((PhoneEventDispatcher)dispatcher).addEventListener((PhoneEventListener)listener);
		}
		
		if (dispatcher instanceof CallStateDispatcher && listener instanceof CallStateListener) {
			((CallStateDispatcher)dispatcher).addEventListener((CallStateListener)listener);
		}
		
		if (dispatcher instanceof BalanceDataEventDispatcher && listener instanceof BalanceDataListener) {
			((BalanceDataEventDispatcher)dispatcher).addEventListener((BalanceDataListener)listener);
		}
		
		if (dispatcher instanceof CallButtonEventDispatcher && listener instanceof CallButtonEventListener) {
			((CallButtonEventDispatcher) dispatcher).addEventListener((CallButtonEventListener)listener);
		}
		
		if (dispatcher instanceof BeamContactEventDispatcher && listener instanceof BeamContactEventListener) {
			((BeamContactEventDispatcher)dispatcher).addEventListener((BeamContactEventListener)listener);
		}
		
		if (dispatcher instanceof ShowBeamFragmentEventDispatcher && listener instanceof ShowBeamFragmentEventListener) {
			((ShowBeamFragmentEventDispatcher)dispatcher).addEventListener((ShowBeamFragmentEventListener)listener);
		}
		
		if (dispatcher instanceof BalanceRequestDispatcher && listener instanceof BalanceRequestListener) {
			((BalanceRequestDispatcher) dispatcher).addEventListener((BalanceRequestListener)listener);
		}
		
		if (dispatcher instanceof BalanceDataEventDispatcher && listener instanceof BalanceDataListener) {
			((BalanceDataEventDispatcher)dispatcher).addEventListener((BalanceDataListener)listener);
		}
		
		if (dispatcher instanceof HistoryEventDispatcher && listener instanceof HistoryEventListener) {
			((HistoryEventDispatcher)dispatcher).addEventListener((HistoryEventListener)listener);
		}
		
		if (dispatcher instanceof ShowOverlayFragmentEventDispatcher && listener instanceof ShowOverlayFragmentEventListener) {
			((ShowOverlayFragmentEventDispatcher)dispatcher).addEventListener((ShowOverlayFragmentEventListener)listener);
		}
		
		if (dispatcher instanceof RegistrationSelectionEventDispatcher && listener instanceof RegistrationSelectionEventListener) {
			((RegistrationSelectionEventDispatcher)dispatcher).addEventListener((RegistrationSelectionEventListener)listener);
		}
		
		if (dispatcher instanceof LoginAttemptDispatcher && listener instanceof LoginAttemptListener) {
			((LoginAttemptDispatcher)dispatcher).addEventListener((LoginAttemptListener)listener);
		}
		
		if (dispatcher instanceof HeaderEventDispatcher && listener instanceof HeaderEventListener) {
			((HeaderEventDispatcher)dispatcher).addEventListener((HeaderEventListener)listener);
		}
		
		if (dispatcher instanceof HeaderSetupEventDispatcher && listener instanceof HeaderSetupEventListener) {
			((HeaderSetupEventDispatcher)dispatcher).addEventListener((HeaderSetupEventListener)listener);
		}
		
		if (dispatcher instanceof BackButtonDispatcher && listener instanceof BackButtonListener) {
			((BackButtonDispatcher)dispatcher).addEventListener((BackButtonListener)listener);
		}
		
		if (dispatcher instanceof ExitEventDispatcher && listener instanceof ExitEventListener) {
			((ExitEventDispatcher)dispatcher).addEventListener((ExitEventListener)listener);
		}
		
		if (dispatcher instanceof ShowMenuDispatcher && listener instanceof ShowMenuListener) {
			((ShowMenuDispatcher)dispatcher).addEventListener((ShowMenuListener)listener);
		}
		
		if (dispatcher instanceof BeamFavoriteEventDispatcher && listener instanceof BeamFavoriteEventListener) {
			((BeamFavoriteEventDispatcher)dispatcher).addEventListener((BeamFavoriteEventListener) listener);
		}
		
		if (dispatcher instanceof ChatStartDispatcher && listener instanceof ChatStartListener) {
			((ChatStartDispatcher)dispatcher).addEventListener((ChatStartListener)listener);
		}

		if (dispatcher instanceof BeamSelectFromContactsEventDispatcher && listener instanceof BeamSelectFromContactsEventListener) {
			((BeamSelectFromContactsEventDispatcher)dispatcher).addEventListener((BeamSelectFromContactsEventListener)listener);
		}

		if (dispatcher instanceof BeamNumberRequestDispatcher && listener instanceof BeamNumberRequestListener) {
			((BeamNumberRequestDispatcher)dispatcher).addEventListener((BeamNumberRequestListener)listener);
		}

		if (dispatcher instanceof BeamNumberResponseDispatcher && listener instanceof BeamNumberResponseListener) {
			((BeamNumberResponseDispatcher)dispatcher).addEventListener((BeamNumberResponseListener)listener);
		}

		if (dispatcher instanceof ApplicationStateDispatcher && listener instanceof ApplicationStateListener) {
			((ApplicationStateDispatcher)dispatcher).addEventListener((ApplicationStateListener)listener);
		}

		if (dispatcher instanceof BeamStatusRepeater && listener instanceof BeamStatusRepeaterListener) {
			((BeamStatusRepeater)dispatcher).addEventListener((BeamStatusRepeaterListener)listener);
		}

		if (dispatcher instanceof BeamStatusDispatcher && listener instanceof BeamStatusListener) {
			((BeamStatusDispatcher)dispatcher).addEventListener((BeamStatusListener)listener);
		}

		if (dispatcher instanceof CallRequestDispatcher && listener instanceof CallRequestListener) {
			((CallRequestDispatcher)dispatcher).addEventListener((CallRequestListener)listener);
		}

		if (dispatcher instanceof MissedCallsDispatcher && listener instanceof MissedCallsListener) {
			((MissedCallsDispatcher)dispatcher).addEventListener((MissedCallsListener) listener);
		}

		if (dispatcher instanceof MissedCallsRequestDispatcher && listener instanceof MissedCallsRequestListener) {
			((MissedCallsRequestDispatcher)dispatcher).addEventListener((MissedCallsRequestListener)listener);
		}

		if (dispatcher instanceof TariffDispatcher && listener instanceof TariffListener) {
			((TariffDispatcher)dispatcher).addEventListener((TariffListener)listener);
		}

		if (dispatcher instanceof TariffRequestDispatcher && listener instanceof TariffRequestListener) {
			((TariffRequestDispatcher)dispatcher).addEventListener((TariffRequestListener)listener);
		}

		if (dispatcher instanceof ConnectionDispatcher && listener instanceof ConnectionListener) {
			((ConnectionDispatcher)dispatcher).addEventListener((ConnectionListener)listener);
		}

		if (dispatcher instanceof OnResumeDispatcher && listener instanceof OnResumeListener) {
			((OnResumeDispatcher)dispatcher).addEventListener((OnResumeListener)listener);
		}

		if (dispatcher instanceof BeamMessageDispatcher && listener instanceof BeamMessageListener) {
			((BeamMessageDispatcher)dispatcher).addEventListener((BeamMessageListener)listener);
		}
		if(dispatcher instanceof ProximityEventDispatcher && listener instanceof ProximityEventListener){
			((ProximityEventDispatcher) dispatcher).addEventListener((ProximityEventListener) listener);
		}
		if(dispatcher instanceof BeamPurchaseDispatcher && listener instanceof BeamPurchaseListener){
			((BeamPurchaseDispatcher) dispatcher).addEventListener((BeamPurchaseListener) listener);
		}
		if(dispatcher instanceof BeamIAPErrorDispatcher && listener instanceof BeamIAPErrorListener){
			((BeamIAPErrorDispatcher) dispatcher).addEventListener((BeamIAPErrorListener) listener);
		}
		if(dispatcher instanceof SKUDetailsRequestDispatcher && listener instanceof SKUDetailsRequestListener){
			((SKUDetailsRequestDispatcher) dispatcher).addEventListener((SKUDetailsRequestListener) listener);
		}
		if(dispatcher instanceof SKUDetailsDispatcher && listener instanceof SKUDetailsListener){
			((SKUDetailsDispatcher) dispatcher).addEventListener((SKUDetailsListener) listener);
		}
		if(dispatcher instanceof MissedMessagesDispatcher && listener instanceof MissedMessagesListener){
			((MissedMessagesDispatcher) dispatcher).addEventListener((MissedMessagesListener) listener);
		}
		if(dispatcher instanceof  UserpicDispatcher && listener instanceof UserpicListener){
			((UserpicDispatcher) dispatcher).addEventListener((UserpicListener) listener);
		}
		if(dispatcher instanceof  UserpicRequestDispatcher && listener instanceof UserpicRequestListener){
			((UserpicRequestDispatcher) dispatcher).addEventListener((UserpicRequestListener) listener);
		}
	}
	
	/**
	 * Connects a node's own dispatchers to its own listeners, the one wiring connectEventNodes
	 * never does.
	 */
	public static void interconnectEventNode(EventNode eventNode) {
		connectSets(eventNode.getEventDispatchers(), eventNode.getEventListeners());
	}
	
	/**
	 * Keeps, in iteration order, only fragments that implement EventNodeContainer; others are
	 * dropped and an empty input gives an empty list.
	 */
	public static List<EventNodeContainer> getContainers(Collection<Fragment> objects) {
		List<EventNodeContainer> eventNodeContainers = new ArrayList<EventNodeContainer>();
		
		for (Fragment object : objects) {
			if (object instanceof EventNodeContainer) {
				eventNodeContainers.add((EventNodeContainer)object);
			}
		}
		
		return eventNodeContainers;
	}
	
	/**
	 * Entry point for a set of fragments: filter to containers, then wire each container's node
	 * tree with every other one's.
	 */
	public static void connectFragments(Collection<Fragment> objects) {
		List<EventNodeContainer> containers = getContainers(objects);
		connectEventNodes(containers);
	}
}

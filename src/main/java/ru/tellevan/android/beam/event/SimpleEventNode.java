package ru.tellevan.android.beam.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Only collects listeners, dispatchers and child nodes in insertion order. It does not connect
 * listeners to dispatchers.
 */
public class SimpleEventNode implements EventNode {
	
	private List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();
	private List<EventDispatcher<?>> dispatchers = new ArrayList<EventDispatcher<?>>();
	private List<EventNode> nodes = new ArrayList<EventNode>();
	
	@Override
	public void addEventListener(EventListener<?> eventListener) {
		// Duplicates are detected with equals(), so adding the same item again does nothing.
		if (!listeners.contains(eventListener)){
			listeners.add(eventListener);
		}
	}

	@Override
	public void addEventDispatcher(EventDispatcher<?> eventDispatcher) {
		if (!dispatchers.contains(eventDispatcher)){
			dispatchers.add(eventDispatcher);
		}
	}

	@Override
	public void addEventListeners(List<EventListener<?>> listeners) {
		for(EventListener<?> listener : listeners) {
			addEventListener(listener);
		}
	}

	@Override
	public void addEventDispatchers(List<EventDispatcher<?>> dispatchers) {
		for(EventDispatcher<?> dispatcher : dispatchers) {
			addEventDispatcher(dispatcher);
		}
	}

	/**
	 * Returns the node's own list, not a copy, so changes made by callers affect this node.
	 */
	@Override
	public List<EventListener<?>> getEventListeners() {
		return listeners;
	}

	@Override
	public List<EventDispatcher<?>> getEventDispatchers() {
		return dispatchers;
	}

	@Override
	public void addEventNode(EventNode node) {
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
	}

	@Override
	public void addEventNodes(List<EventNode> nodes) {
		for(EventNode node : nodes) {
			this.nodes.add(node);
		}
	}

	@Override
	public List<EventNode> getEventNodes() {
		return nodes;
	}
}

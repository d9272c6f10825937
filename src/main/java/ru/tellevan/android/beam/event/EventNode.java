/*
 * Describes a node that collects event listeners, event dispatchers and child nodes. Each can be
 * added singly or as a list and read back as a list, and implementations decide how these are
 * wired together.
 */
package ru.tellevan.android.beam.event;

import java.util.List;

/**
 * Интерфейс узла, который является обработчиком и/или генерором событий
 */
public interface EventNode {
	public void addEventListener(EventListener<?> eventListener);
	
	public void addEventDispatcher(EventDispatcher<?> eventDispatcher);
	
	public void addEventListeners(List<EventListener<?>> listeners);
	
	public void addEventDispatchers(List<EventDispatcher<?>> dispatchers);
	
	public List<EventListener<?>> getEventListeners();
	
	public List<EventDispatcher<?>> getEventDispatchers();

	public void addEventNode(EventNode node);

	public void addEventNodes(List<EventNode> nodes);

	public List<EventNode> getEventNodes();
}

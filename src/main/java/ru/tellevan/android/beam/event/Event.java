package ru.tellevan.android.beam.event;

/**
 * Базовый класс для событий.
 * 
 */
public class Event<A> {
	
	/**
	 * Set once in the constructor. Null is accepted and is returned as is.
	 */
	private final A data;
	
	public Event(A data){
		this.data = data;
	}
	
	/**
	 * Получение данных
	 */
	public A getData(){
		return data;
	}
}

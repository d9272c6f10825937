package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Класс для рассылки информации о том, что пользователь нажал кнопку "Назад"
 *
 **/
public class BackButtonDispatcher extends SimpleEventDispatcher<Object> {
}

package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface UserpicListener
extends EventListener<Userpic>
{}

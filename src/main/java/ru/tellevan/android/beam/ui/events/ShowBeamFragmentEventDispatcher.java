package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class ShowBeamFragmentEventDispatcher
extends SimpleEventDispatcher<Integer>
implements EventDispatcher<Integer>
{
}

package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;

public class TariffDispatcher extends SimpleEventDispatcher<BeamTariff>
{}

package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;

public interface TariffListener extends EventListener<BeamTariff>
{}

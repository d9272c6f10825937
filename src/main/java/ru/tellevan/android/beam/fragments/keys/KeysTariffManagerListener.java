/*
 * Callback type through which KeysTariffManager reports a tariff paired with its beam flag.
 */
package ru.tellevan.android.beam.fragments.keys;

import ru.tellevan.android.beam.Tuple;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;

public interface KeysTariffManagerListener extends EventListener<Tuple<BeamTariff, Boolean>> {

}

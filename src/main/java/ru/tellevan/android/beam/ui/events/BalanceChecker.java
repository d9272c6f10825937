/*
 * Listens for balance events and keeps one flag telling whether the last readable balance reply
 * showed a price above 0.001; the flag starts false and is read through isBalancePositive.
 */
package ru.tellevan.android.beam.ui.events;

import android.util.Log;

import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.json.balance.JSONBalanceResponse;

public class BalanceChecker implements BalanceDataListener {

    private boolean balancePositive = false;
    @Override
    public void onEventReceived(Event<BalanceData> event) {
        BalanceData data = event.getData();
        // When the event does not carry a balance reply, the flag keeps its previous value.
        if (data.isA())
        {
            JSONBalanceResponse response = data.getA();
            String priceString = response.getPrice();
            Log.d("CRI", "got balance:" + priceString);
            boolean wrongPriceString = priceString==null || priceString.length()<1;
            if (!wrongPriceString)
            {
                // A price of "0.5" sets the flag true and "0" sets it false; a string
                // Float.parseFloat cannot read throws NumberFormatException out of the listener.
                balancePositive = Float.parseFloat(priceString)>0.001F;
            }
        }
    }

    public boolean isBalancePositive()
    {
        return balancePositive;
    }
}

package ru.tellevan.android.beam.ui.events;

import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;

public class TariffChecker implements TariffListener{
	private Queue<BeamTariff> queue;
	private int queueLength;
	
	public TariffChecker(int len){
		super();
		queueLength = len;
		queue = new ArrayBlockingQueue<BeamTariff>(queueLength);
	}
	
	@Override
	public void onEventReceived(Event<BeamTariff> event) {
		String number = event.getData().getPhone();
		BeamTariff tariff = getTariffFor(number);
		if(tariff == null || queue.remove(tariff)){
			if(queue.size() == queueLength){
				queue.poll();
			}
			queue.add(event.getData());
		}		
	}
	
	public BeamTariff getTariffFor(String number){
		BeamTariff res = null;
		for (BeamTariff i:queue){
			String tariffPhone = i.getPhone();
			Log.d("CRI", "checker tariffPhone:"+tariffPhone+" number:"+number);
			if (tariffPhone.equals(number)){
				res = i;
			}
		}
		return res;
	}

	public boolean tariffIsKnownAndBiggerThanZero(String phone) {
		boolean result = false;
		String uniformPhone = TelephoneNumber.uniformNoPlus(phone);
		BeamTariff tariff = getTariffFor(uniformPhone);
		if(tariff != null){
			if(tariff.getPrice() > 0.001F){
				result = true;
			}
		}
		return result;
	}


}

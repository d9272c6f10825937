/*
 * Caches per-number call tariffs in memory and in the database, and serves them through events. A
 * TariffRequestListener on the event node receives a number and checks the cached list. A tariff
 * saved less than a day ago is dispatched right away. Otherwise a GetRateTariffTask is started,
 * and its callback stores the new rate and dispatches it through the same TariffDispatcher.
 * Request parameters and the list are loaded lazily on the first event.
 */
package ru.tellevan.android.beam.json.getRateTariff;

import android.content.Context;
import android.util.Log;

import java.util.List;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONToken;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.tariff.TariffResponse;
import ru.tellevan.android.beam.ui.events.TariffDispatcher;
import ru.tellevan.android.beam.ui.events.TariffRequestListener;

public class BeamTariffCache implements EventNodeContainer {
	private EventNode eventNode = new SimpleEventNode();
	private List<BeamTariff> beamTariffs;
	private String jsonUrl;
	private int productId;
	private String phoneNoPlus;
	private String token;
	/**
	 * One day in milliseconds: 1000*60*60*24 = 86,400,000. This fits in an int, so the
	 * multiplication does not overflow before being widened to long.
	 */
	private final long DAY = 1000*60*60*24;
	private Context context;
	/**
	 * The request in flight, or null. It is used to drop repeat requests for the same number.
	 */
	private GetRateTariffData requestData;
	private TariffDispatcher tariffDispatcher = new TariffDispatcher();

	/**
	 * Prices that are null, empty or the literal "null" are not cached. An accepted rate is
	 * stamped with the current time, appended to the list, persisted and dispatched. Once an answer
	 * or a failure has come, the same number may be asked for again.
	 */
	final SimpleAsyncTaskCallback<Either<TariffResponse, List<JSONParserError>>> tariffCallback = new SimpleAsyncTaskCallback<Either<TariffResponse,List<JSONParserError>>>() {
		public void onTaskResult(Either<TariffResponse, List<JSONParserError>> result) {
			// Cleared before anything else, so a failed or empty reply also frees the number for a
			// new request.
			requestData = null;
			if(result.isA()){
				final TariffResponse metaResult = result.getA();
				final  String responsePrice = metaResult.getPrice();
				if(responsePrice != null && responsePrice.length() >= 0){
					if(!responsePrice.equals("null") && !responsePrice.equals("")){
						final long date = System.currentTimeMillis();
						final float price = Float.parseFloat(responsePrice);
						final BeamTariff tariff = new BeamTariff(metaResult.getPhone(), price, metaResult.getCurrency(), date);
						// beamTariffs is already loaded here, because the listener fills it before
						// any task is started.
						beamTariffs.add(tariff);
						BeamTariffManager.addBeamTariff(context, tariff);
						tariffDispatcher.dispatchEvent(new Event<BeamTariff>(tariff));
					}
				}
			}
		}
	};

	/**
	 * tariffRequestListener is declared below, but field initializers run before the constructor
	 * body, so a non-null listener is registered.
	 */
	public BeamTariffCache(Context context){
		this.context = context;
		eventNode.addEventListener(tariffRequestListener);
		eventNode.addEventDispatcher(tariffDispatcher);
	}

	private TariffRequestListener tariffRequestListener = new TariffRequestListener(){
		public void onEventReceived(Event<String> event) {
			boolean shouldRequest;
			BeamTariff loadedTariff;
			String bNumber = event.getData();
			shouldRequest = true;
			final long currentDate = System.currentTimeMillis();
			// A null jsonUrl marks the first event. The URL, product id, phone and token are read
			// once and reused for all later requests.
			if(jsonUrl == null){
				jsonUrl = BeamJSON.BEAM_JSON_URL;

				productId = BeamJSON.getProductId(context);
				phoneNoPlus = BeamPreferenceManager.getPhoneNoPlus(context);
				token = BeamJSONToken.getToken(context);
			}
			// On first use, database rows older than one day before now are deleted, then the
			// remaining tariffs are loaded into memory.
			if(beamTariffs == null){
				BeamTariffManager.removeOutdatedTariffs(context, currentDate - DAY);
				beamTariffs = BeamTariffManager.getBeamTariffs(context);
			}
			loadedTariff = BeamTariff.getTariffByNumber(beamTariffs, bNumber);
			if(loadedTariff == null){
				shouldRequest = true;
			}else{
				// A tariff is fresh for one day after it was saved. One saved at 10:00 serves
				// requests until just before 10:00 the next day; after that a new request is made.
				final long expireDate = loadedTariff.getDate() + DAY;
				if(expireDate > currentDate){
					shouldRequest = false;
				}
			}
			if(!shouldRequest){
				Log.d("CRI", "loaded tariff is fresh. dispatching.");
				tariffDispatcher.dispatchEvent(new Event<BeamTariff>(loadedTariff));
			}
			else if(requestData != null && requestData.getBNumber().equals(bNumber))
			{
				Log.d("CRI", "tariff request repeated.");
			}
			else{
				requestData = new GetRateTariffData(jsonUrl, phoneNoPlus, token, productId, bNumber);
				final GetRateTariffTask getRateTariffTask = new GetRateTariffTask(tariffCallback, requestData);
				getRateTariffTask.execute();
				Log.d("CRI", "tariff task executed.");
			}
		}	
	};

	public EventNode getEventNode() {
		return eventNode;
	}

}

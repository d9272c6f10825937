package ru.tellevan.android.beam.ui.events;

import java.util.List;

public class SKUDetails {
	private final List<String> skuDetails;

	public SKUDetails (List<String> details){
		skuDetails = details;
	}
	
	public List<String> getSKUDetails(){
		return skuDetails;
	}
}

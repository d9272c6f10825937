package ru.tellevan.android.beam.ui.events;

import java.util.ArrayList;

public class SKUDetailsRequestData {
	
	private final ArrayList<String> skus;
	
	public SKUDetailsRequestData(ArrayList<String> skus){
		this.skus = skus;
	}

	public ArrayList<String> getSKUs(){
		return skus;
	}
	
}

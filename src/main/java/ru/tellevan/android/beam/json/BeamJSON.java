package ru.tellevan.android.beam.json;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * This class collects the main information for queries to the json api.
 *
 */
public class BeamJSON {
	/** The system property beam.json.url, when set, points the app at another server. */
	public static String BEAM_JSON_URL = System.getProperty("beam.json.url", "https://phoneapi.example/index.php");
	public static String DEFAULT_VERSION = "0";

	/**
	 * Returns the digits of the application's version name as a number, used as the product id.
	 * Falls back to DEFAULT_VERSION when the package info cannot be found.
     */
	public static int getProductId(Context context) {
		String productVersionName = DEFAULT_VERSION;

		try {
			productVersionName = context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		productVersionName = productVersionName.replaceAll("[^0-9]", "");
		int productId = Integer.parseInt(productVersionName);
		
		return productId;
	}

}

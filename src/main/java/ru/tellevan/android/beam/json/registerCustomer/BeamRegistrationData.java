/*
 * Holds the fixed inputs of a customer registration call and formats device details for it. Either
 * constructor fills the fields. The second one takes the phone number and currency from
 * RegistrationFragmentData and maps its country through BeamCountryCode.
 * BeamRegistrationRequestTask then reads the getters, getRegPlatform and getRegVersion to build
 * the request. Both constructors set vendor to the same fixed string, and beamVersion is read only
 * inside getRegVersion.
 */
package ru.tellevan.android.beam.json.registerCustomer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import ru.tellevan.android.beam.fragments.registration.RegistrationFragmentData;
import ru.tellevan.android.beam.ui.BeamCountryCode;

public class BeamRegistrationData {

	private final String phoneNoPlus;
	private final String email;
	private final String countryANSI;
	private final String currency;
	private final String code;
	private final String jsonUrl;
	private final int productId;
	private final String vendor;
	private final String beamVersion;

	public BeamRegistrationData(String phoneNoPlus, String email,
			String countryANSI, String currency, String code, String jsonUrl,
			int productId, String beamVersion) {
		super();
		this.phoneNoPlus = phoneNoPlus;
		this.email = email;
		this.countryANSI = countryANSI;
		this.currency = currency;
		this.code = code;
		this.jsonUrl = jsonUrl;
		this.productId = productId;
		this.beamVersion = beamVersion;
		this.vendor = "MTT";
	}

	/**
	 * Builds from saved registration screen data. Email is always empty here, and the country is
	 * stored after conversion by BeamCountryCode.getBeamCodeForAnsi rather than as the raw ANSI
	 * value.
	 */
	public BeamRegistrationData(RegistrationFragmentData savedData,
			String code, String jsonUrl, int productId, String beamVersion) {
		super();
		this.phoneNoPlus = savedData.getPhoneNoPlus();
		this.email = "";
		this.countryANSI = BeamCountryCode.getBeamCodeForAnsi(savedData
				.getCountryANSI());
		this.currency = savedData.getCurrency();
		this.code = code;
		this.jsonUrl = jsonUrl;
		this.productId = productId;
		this.beamVersion = beamVersion;
		this.vendor = "MTT";
	}

	public String getRegPlatform() {
		// Joins Build fields as NAME=[value] pairs separated by semicolons, with no trailing
		// separator, e.g. BOARD=[b];BRAND=[x];...;MANUFACTURER=[m].
		String regPlatform = "BOARD=[" + Build.BOARD + "];" + "BRAND=["
				+ Build.BRAND + "];" + "DEVICE=[" + Build.DEVICE + "];"
				+ "DISPLAY=[" + Build.DISPLAY + "];" + "FINGERPRINT=["
				+ Build.FINGERPRINT + "];" + "MANUFACTURER=["
				+ Build.MANUFACTURER + "]";
		return regPlatform;
	}

	public String getRegVersion() {
		// Uses the same bracket format; the last pair carries this object's beamVersion, e.g.
		// SW.Version=[-1] if the fallback from getBeamVersion was passed in.
		String regVersion = "MODEL=[" + Build.MODEL + "];" + "PRODUCT=["
				+ Build.PRODUCT + "];" + "Build.VERSION.RELEASE=["
				+ Build.VERSION.RELEASE + "];" + "SW.Brand=[Beam];"
				+ "SW.Version=[" + beamVersion + "]";
		return regVersion;
	}

	public static String getBeamVersion(Context context) {
		// Stays -1 if the package manager cannot find this app's own package; the exception is
		// only printed.
		String version = "-1";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getPhoneNoPlus() {
		return phoneNoPlus;
	}

	public String getEmail() {
		return email;
	}

	public String getCountryANSI() {
		return countryANSI;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCode() {
		return code;
	}

	public String getJsonUrl() {
		return jsonUrl;
	}

	public int getProductId() {
		return productId;
	}

	public String getVendor() {
		return vendor;
	}

}

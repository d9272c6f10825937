/*
 * Immutable name and phone pair with a comparator that orders by name and then by the phone's
 * digits; getUri and getUsername derive call addresses from the phone through MTTUri and
 * TelephoneNumber.
 */
package ru.tellevan.android.beam.contacts;

import java.util.Comparator;

import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.core.MTTUri;

public class ContactPhone {
    /**
     * Drops every non-digit, e.g. "+7 (900) 12" becomes "790012", so formatting differences don't
     * change the order of phones under one name.
     */
    private static String getCleanNumber(String number) {
        return number.replaceAll("[^0-9]", "");
    }

	/**
	 * Names are compared with case-sensitive String.compareTo and must be non-null.
	 */
	public static final Comparator<ContactPhone> BY_NAME_COMPARATOR = new Comparator<ContactPhone>() {
		@Override
		public int compare(ContactPhone lhs, ContactPhone rhs) {
			String n1 = lhs.getName();
			String n2 = rhs.getName();
            int name = n1.compareTo(n2);
            if (name == 0) {
                String p1 = getCleanNumber(lhs.getPhone());
                String p2 = getCleanNumber(rhs.getPhone());
                return p1.compareTo(p2);
            } else {
                return name;
            }
		}
	};
	
	private final String name;
	private final String phone;

	public ContactPhone(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getUri() {
		return MTTUri.uriFromTelephone(phone);
	}
	
	public String getUsername() {
        return TelephoneNumber.uniformNoPlus(phone);
    }
}

/*
 * Three shared constants stand for offline (0), Wi-Fi (1) and mobile (2). The private constructor
 * keeps them the only instances, so they can be compared by identity.
 */
package ru.tellevan.android.beam;

/**
 * Object with connection data
 *
 */
public class ConnectionData {
	
	public static final ConnectionData offline = new ConnectionData(0);
	public static final ConnectionData wifi = new ConnectionData(1);
	public static final ConnectionData mobile = new ConnectionData(2);
	
	private final int type;
	
	private ConnectionData(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}
}

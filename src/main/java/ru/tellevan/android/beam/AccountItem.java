/*
 * Holds one row of an account list: a real account or one of two button rows, told apart by type.
 * Account rows are parsed from a serialized string through StringConstructor, with key names read
 * from string resources. Other rows come from the id/name constructors. The active and connected
 * flags can be changed later through the setters and toggles.
 */
package ru.tellevan.android.beam;

import android.content.Context;

import ru.tellevan.android.system.StringConstructor;

public class AccountItem {
	private int id;
	private String domain;
	private String login;
	private String name;
	/**
	 * Holds one of the TYPE_ constants below: 1 for an account, 2 for the add button, 3 for the
	 * register button.
	 */
	private byte type;
	static final byte TYPE_ACCOUNT = 1;
	static final byte TYPE_ADD_ACCOUNT_BUTTON = 2;
	static final byte TYPE_REGISTER_ACCOUNT_BUTTON = 3;
	private boolean active;
	/**
	 * Starts false in every constructor and changes only through setConnected and switchConnected.
	 */
	private boolean connected = false;
	
	AccountItem(int id, String name, byte type) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.active = false;
	}
	
	AccountItem(int id, String name, byte type, boolean active) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.active = active;
	}
	
	/**
	 * Parses id, name, login and domain from data. The item is active only when its parsed id
	 * equals activeId, so an activeId that matches no account leaves every item inactive.
	 */
	AccountItem(String data, int activeId, Context c) {
		this.id = StringConstructor.getIntFromKey(data, "id");
		this.name = StringConstructor.getStringFromKey(data, c.getString(ru.tellevan.android.beam.library.R.string.pref_account_name_key));
		this.login = StringConstructor.getStringFromKey(data, c.getString(ru.tellevan.android.beam.library.R.string.pref_username_key));
		this.domain = StringConstructor.getStringFromKey(data, c.getString(ru.tellevan.android.beam.library.R.string.pref_domain_key));
		this.type = TYPE_ACCOUNT;
		this.active = ( id == activeId );
	}
	
	/**
	 * Works like the constructor above but reads no domain, so getDomain returns null here, and
	 * the item always starts inactive.
	 */
	AccountItem(String data, Context c) {
		this.id = StringConstructor.getIntFromKey(data, "id");
		this.name = StringConstructor.getStringFromKey(data, c.getString(ru.tellevan.android.beam.library.R.string.pref_account_name_key));
		this.login = StringConstructor.getStringFromKey(data, c.getString(ru.tellevan.android.beam.library.R.string.pref_username_key));
		this.type = TYPE_ACCOUNT;
		this.active = false;
	}
	
	public String getDomain() {
		return domain;
	}

	public String getLogin() {
		return login;
	}

	public int getId() {
		return id;
	}

	public byte getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setConnected(boolean b) {
		this.connected = b;
	}

	public boolean isConnected() {
		return connected;
	}

	public void changeActiveState() {
		active = !active;
	}
	
	public void switchConnected() {
		connected = !connected;
	}
}

package ru.tellevan.android.beam.core;

/**
 * The account the core registers with.
 */
public interface MTTPhoneProxyConfig {
	String getDomain();
}

package ru.tellevan.android.beam.json;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Makes the HTTP clients the JSON-RPC tasks post with.
 */
public class MttHttpClient {
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * A new client for every call; connecting and waiting for the reply each give up after
	 * TIMEOUT ms, and the task then gets no reply. The connection manager is given its schemes
	 * because the platform's own org.apache.http.conn.ssl classes hide the library's TLS socket
	 * factory, which the default manager would load; so only http URLs are reached.
	 */
	public static HttpClient getNewHttpClient() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT)
				.build();
		return HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory())
								.build()))
				.setDefaultRequestConfig(config)
				.build();
	}
}

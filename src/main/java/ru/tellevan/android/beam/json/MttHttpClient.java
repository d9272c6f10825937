package ru.tellevan.android.beam.json;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Makes the HTTP clients the JSON-RPC tasks post with.
 */
public class MttHttpClient {
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * https: TLS over the platform's default socket factory, which checks the server's
	 * certificate, with the host name checked as for https.
	 */
	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters parameters = tls.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			tls.startHandshake();
			return tls;
		}
	};

	/**
	 * A new client for every call; connecting and waiting for the reply each give up after
	 * TIMEOUT ms, and the task then gets no reply. The connection manager is given its schemes
	 * because the platform's own org.apache.http.conn.ssl classes hide the library's TLS socket
	 * factory, which the default manager would load; https goes through TLS above instead.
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
								.register("https", TLS)
								.build()))
				.setDefaultRequestConfig(config)
				.build();
	}
}

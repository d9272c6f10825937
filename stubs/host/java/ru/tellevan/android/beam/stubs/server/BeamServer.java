/*
 * Stands for the Beam JSON-RPC server (json.BeamJSON.BEAM_JSON_URL) and for the SMS gateway it sends
 * check codes through: an in-memory server on 127.0.0.1 that does the work of the eleven methods the
 * app calls. A check code "sent by SMS" is printed on the console and can be read with getLastCheckCode.
 * The app is pointed at it with the system property beam.json.url (see BeamJSON).
 */
package ru.tellevan.android.beam.stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BeamServer {
	static final int WRONG_CODE = -32002;
	static final int PAYMENT_DONE = -32003;
	static final int REGISTRATION_REQUIRED = -32004;
	static final int CHECK_REQUIRED = -32005;
	static final int INVALID_PARAMS = -32602;

	/** Price of a minute in USD by the longest matching prefix of the dialled number. */
	private static final String[][] RATES = {
		{ "", "0.15" }, { "1", "0.02" }, { "7", "0.03" }, { "79", "0.06" }, { "44", "0.03" },
		{ "49", "0.03" }, { "380", "0.10" } };
	/** What each Play product adds, in USD. */
	private static final Map<String, String> PRODUCTS = Map.of(
		"beam_payment_small", "5", "beam_payment_medium", "10", "beam_payment_large", "20");
	/** Units of a currency per USD; others count as USD. */
	private static final Map<String, String> PER_USD = Map.of("USD", "1", "EUR", "1", "RUB", "30");

	private static class Customer {
		String login, pass, token, email, currency, numberType = "DEF";
		BigDecimal balance = BigDecimal.ZERO;
	}

	private static class RpcError extends Exception {
		final int code;

		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Map<String, Customer> customers = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> receipts = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	/** Where the SMS gateway hands its messages (phone, text); null: printed only. */
	private volatile BiConsumer<String, String> smsGateway;

	/** Starts on the port (0: any free one) and returns the URL to give as beam.json.url. */
	public String start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
		return getUrl();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/index.php";
	}

	public void stop() {
		http.stop(0);
	}

	public void setSmsGateway(BiConsumer<String, String> gateway) {
		smsGateway = gateway;
	}

	/** Forgets every customer, code and receipt, as a server newly set up. */
	public synchronized void forgetAll() {
		customers.clear();
		codes.clear();
		receipts.clear();
	}

	/** The code last sent to the phone and not yet used to get the account, or null. */
	public synchronized String getLastCheckCode(String phone) {
		return codes.get(phone);
	}

	/** A payment made outside the app (the web payment pages) adds this many USD to the phone's account; false without one. */
	public synchronized boolean credit(String phone, String usd) {
		Customer c = customers.get(phone);
		if (c == null) {
			return false;
		}
		c.balance = c.balance.add(inCurrency(new BigDecimal(usd), c.currency));
		return true;
	}

	/** Another person's phone (digits, no "+") registered with Beam elsewhere, under this SIP login or a new one. */
	public synchronized String registerOther(String phone, String login) {
		Customer c = customers.get(phone);
		if (c == null) {
			c = new Customer();
			c.login = (login == null) ? newLogin() : login;
			c.pass = newSecret(10, "abcdefghijkmnpqrstuvwxyz23456789");
			c.token = newSecret(64, "0123456789abcdef");
			c.email = "";
			c.currency = "USD";
			customers.put(phone, c);
		}
		return c.login;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] out = answer(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	synchronized String answer(String body) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("jsonrpc", "2.0");
			JSONObject request;
			try {
				request = new JSONObject(body);
			} catch (JSONException e) {
				reply.put("id", JSONObject.NULL);
				return reply.put("error", error(-32700, "Parse error")).toString();
			}
			reply.put("id", request.opt("id"));
			try {
				reply.put("result", call(request.optString("method"), request.getJSONArray("params")));
			} catch (JSONException | IllegalArgumentException e) {
				reply.put("error", error(INVALID_PARAMS, "Invalid params"));
			} catch (RpcError e) {
				reply.put("error", error(e.code, e.getMessage()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return reply.toString();
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private JSONObject call(String method, JSONArray p) throws JSONException, RpcError {
		JSONObject result = new JSONObject();
		Customer c;
		switch (method) {
		case "sendCheckCode":
			String phone = p.getString(0);
			if (!phone.matches("[0-9]{7,15}")) {
				throw new RpcError(INVALID_PARAMS, "Invalid phone number");
			}
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(phone, code);
			System.out.println("[beam server] SMS to +" + phone + ": Beam code " + code);
			if (smsGateway != null) {
				smsGateway.accept(phone, "Beam code " + code);
			}
			return result.put("success", "1");
		case "getSIPbyDEF":
			c = customer(p.getString(0));
			if (!c.token.equals(p.getString(1))) {
				throw new RpcError(CHECK_REQUIRED, "Check required");
			}
			return result.put("sip", c.login);
		case "registerCustomer":
			// The code is checked by getMyAccountData, which the app sends next with the same code.
			if (!customers.containsKey(p.getString(0))) {
				c = new Customer();
				c.login = newLogin();
				c.pass = newSecret(10, "abcdefghijkmnpqrstuvwxyz23456789");
				c.token = newSecret(64, "0123456789abcdef");
				c.email = p.getString(1);
				c.currency = p.getString(3);
				customers.put(p.getString(0), c);
			}
			return result.put("success", "1");
		case "getMyAccountData":
			c = customer(p.getString(0));
			checkCode(p.getString(0), p.getString(1));
			codes.remove(p.getString(0));
			c.token = newSecret(64, "0123456789abcdef");
			return result.put("sip", c.login).put("pass", c.pass).put("token", c.token)
					.put("e-mail", c.email).put("curr", c.currency);
		case "getAccountBalance":
			c = authorized(p.getString(0), p.getString(1));
			return result.put("balance", money(c.balance)).put("currency", c.currency);
		case "getANumber":
			c = authorized(p.getString(0), p.getString(1));
			return result.put("type", c.numberType);
		case "updateANumber":
			c = authorized(p.getString(0), p.getString(2));
			if (!p.getString(1).matches("DEF|SIP")) {
				throw new RpcError(INVALID_PARAMS, "Unknown number type");
			}
			c.numberType = p.getString(1);
			return result.put("success", "1");
		case "updateEmail":
			c = authorized(p.getString(0), p.getString(2));
			if (!p.getString(1).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new RpcError(INVALID_PARAMS, "Invalid e-mail");
			}
			c.email = p.getString(1);
			return result.put("success", "1");
		case "getRateTariff":
			c = authorized(p.getString(0), p.getString(2));
			// Calls to Beam numbers are free.
			BigDecimal price = isLoginTaken(p.getString(1).replaceAll("[^0-9]", "")) ? BigDecimal.ZERO : rate(p.getString(1));
			return result.put("tariff", money(inCurrency(price, c.currency)))
					.put("currency", c.currency);
		case "getSIPbyDEFBulk":
			authorized(p.getString(0), p.getString(2));
			JSONArray numbers = p.getJSONArray(1);
			JSONObject sips = new JSONObject();
			for (int i = 0; i < numbers.length(); i++) {
				Customer found = customers.get(numbers.getString(i));
				sips.put(numbers.getString(i), found == null ? JSONObject.NULL : found.login);
			}
			return result.put("sip", sips);
		case "setPayment":
			c = authorized(p.getString(0), p.getString(4));
			String receipt = p.getString(2);
			JSONObject purchase = new JSONObject(new String(Base64.getDecoder().decode(receipt),
					StandardCharsets.UTF_8)).getJSONObject("PurchaseData");
			String usd = PRODUCTS.get(purchase.getString("productId"));
			if (usd == null) {
				throw new RpcError(INVALID_PARAMS, "Unknown product");
			}
			if (!receipts.add(receipt)) {
				throw new RpcError(PAYMENT_DONE, "Payment already executed");
			}
			c.balance = c.balance.add(inCurrency(new BigDecimal(usd), c.currency));
			return result.put("success", "1");
		default:
			throw new RpcError(-32601, "Method not found");
		}
	}

	private Customer customer(String phone) throws RpcError {
		Customer c = customers.get(phone);
		if (c == null) {
			throw new RpcError(REGISTRATION_REQUIRED, "Registration required");
		}
		return c;
	}

	/** A request with a token other than the last one issued needs the phone checked again. */
	private Customer authorized(String phone, String token) throws RpcError {
		Customer c = customer(phone);
		if (!c.token.equals(token)) {
			throw new RpcError(CHECK_REQUIRED, "Check required");
		}
		return c;
	}

	private void checkCode(String phone, String code) throws RpcError {
		if (!code.equals(codes.get(phone))) {
			throw new RpcError(WRONG_CODE, "Wrong check code");
		}
	}

	private String newLogin() {
		String login;
		do {
			login = "883140" + String.format("%09d", random.nextInt(1000000000));
		} while (isLoginTaken(login));
		return login;
	}

	private boolean isLoginTaken(String login) {
		for (Customer c : customers.values()) {
			if (c.login.equals(login)) {
				return true;
			}
		}
		return false;
	}

	private String newSecret(int length, String alphabet) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < length; i++) {
			s.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return s.toString();
	}

	private static BigDecimal rate(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		String[] best = RATES[0];
		for (String[] rate : RATES) {
			if (digits.startsWith(rate[0]) && rate[0].length() > best[0].length()) {
				best = rate;
			}
		}
		return new BigDecimal(best[1]);
	}

	private static BigDecimal inCurrency(BigDecimal usd, String currency) {
		return usd.multiply(new BigDecimal(PER_USD.getOrDefault(currency, "1")));
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}

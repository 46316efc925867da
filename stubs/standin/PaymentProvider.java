// Stand-in for the payment provider's API server of the payment-panel SDK (not its code). It
// prepares transactions for the merchants it knows, answers the opt-in steps, the dummy MO of
// test networks and the progress checks, in the XML the SDK reads. Every request must carry a
// valid signature (md5 of the sorted non-blank parameters and the merchant's API key). No payment
// is ever charged: a transaction is paid only when a test calls markPaid.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentProvider implements HttpHandler {
	public static final String HOST = "api.payments.example";
	private static final String SHORT_CODE = "12345";

	private final Map<String, String> apiKeys = new ConcurrentHashMap<String, String>();
	private final Map<String, Transaction> transactions = new ConcurrentHashMap<String, Transaction>();
	private final AtomicInteger sequence = new AtomicInteger();
	private volatile boolean skipFinalPage;

	private static final class Transaction {
		final String id;
		final String merchantId;
		final String testNetwork;
		final String product;
		volatile boolean moReceived;
		volatile boolean optedIn;
		volatile boolean paid;
		volatile int checks;

		Transaction(String id, String merchantId, String testNetwork, String product) {
			this.id = id;
			this.merchantId = merchantId;
			this.testNetwork = testNetwork;
			this.product = product;
		}
	}

	/** A merchant account and the API key its requests are signed with. */
	public PaymentProvider(String merchantId, String apiKey) {
		apiKeys.put(merchantId, apiKey);
	}

	/** The test's own switch: the operator charged this transaction. */
	public void markPaid(String trxId) {
		transactions.get(trxId).paid = true;
	}

	/** The merchant's setting that the panel closes without its final page once the payment is verified. */
	public void skipFinalPage() {
		skipFinalPage = true;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		String path = exchange.getRequestURI().getPath();
		String xml;
		if ("/prepare".equals(path)) {
			xml = prepare(p);
		} else if ("/optin".equals(path)) {
			xml = optIn(p);
		} else if ("/progress".equals(path)) {
			xml = progress(p);
		} else if ("/dummy-mo".equals(path)) {
			xml = dummyMo(p);
		} else {
			StandInServer.reply(exchange, 404, "text/plain", "not found");
			return;
		}
		StandInServer.reply(exchange, 200, "text/xml", xml);
	}

	private String prepare(Map<String, String> p) {
		String key = apiKeys.get(String.valueOf(p.get("merchant-id")));
		if (key == null) {
			return error(3, "Unknown merchant");
		}
		if (!signed(p, key)) {
			return error(2, "Invalid signature");
		}
		if (blank(p.get("msisdn"))) {
			return error(4, "The phone number is not known");
		}
		String product = blank(p.get("product-description")) ? "this item" : p.get("product-description");
		String price = blank(p.get("price-inc-salestax")) ? "" : " for " + p.get("price-inc-salestax") + " "
				+ (blank(p.get("currency")) ? "" : p.get("currency"));
		Transaction trx = new Transaction("trx-" + sequence.incrementAndGet(), p.get("merchant-id"),
				blank(p.get("test-network")) ? null : p.get("test-network"), product);
		transactions.put(trx.id, trx);
		String base = "http://" + HOST;
		return "<prepare-response><result-code>0</result-code><message>OK</message>"
				+ element("trx-id", trx.id) + element("pin", "required") + element("purchase", product + price)
				+ element("client-progress", base + "/progress")
				+ element("progress-background-color", "#FFFFFF") + element("progress-text-color", "#202020")
				+ element("progress-spinner-type", "large") + element("skip-final-page", String.valueOf(skipFinalPage))
				+ element("sms-retry-count", "2") + element("sms-retry-delay", "5000")
				+ element("trx-timeout", "120000") + element("opt-in-settings", "100")
				+ element("retry-count", "3") + element("retry-interval-seconds", "1")
				+ "<actions>"
				+ "<action type=\"SEND_MO\" url=\"" + SHORT_CODE + "\" body=\"PAY " + trx.id + "\"/>"
				+ "<action type=\"WAIT_FOR_MT\" target=\"" + SHORT_CODE + "\"/>"
				+ "<action type=\"INPUT_PIN\" id=\"pin\" label=\"PIN from the SMS\" hint=\"4 digits\" pattern=\"[0-9]{4}\"/>"
				+ "<action type=\"SEND_MO\" url=\"" + SHORT_CODE + "\" body=\"PIN ${pin}\"/>"
				+ "<action type=\"HTTP\" url=\"" + base + "/optin?trx-id=" + trx.id + "\"/>"
				+ "<action type=\"START_PROGRESS_CHECK\"/>"
				+ "</actions><dialogs>"
				+ dialog("HEADER_CONFIRM_PAYMENT", "Confirm Payment")
				+ dialog("PURCHASE_MESSAGE", "Do you want to buy " + product + price
						+ "? It will be charged to your mobile phone bill.")
				+ dialog("CANCEL", "Cancel") + dialog("BUY_BUTTON_LC", "Buy")
				+ dialog("HEADER_BACK_DIALOG", "Payment in Progress")
				+ dialog("BACK_MESSAGE", "The payment may take a few minutes. Wait for it to complete?")
				+ dialog("BUTTON_BACK", "Back") + dialog("BUTTON_WAIT", "Wait")
				+ "</dialogs></prepare-response>";
	}

	/** The HTTP step: the user has opted in; on a test network only after the first MO came. */
	private String optIn(Map<String, String> p) {
		Transaction trx = transactions.get(String.valueOf(p.get("trx-id")));
		if (trx == null) {
			return error(5, "Unknown transaction");
		}
		if (!signed(p, apiKeys.get(trx.merchantId))) {
			return error(2, "Invalid signature");
		}
		if (trx.testNetwork != null && !trx.moReceived) {
			return error(6, "No MO received");
		}
		trx.optedIn = true;
		return "<response><result-code>0</result-code><message>OK</message></response>";
	}

	/** An MO sent on a test network; its text names the transaction. */
	private String dummyMo(Map<String, String> p) {
		if (!signed(p, "")) {
			return error(2, "Invalid signature");
		}
		String body = String.valueOf(p.get("body"));
		for (Transaction trx : transactions.values()) {
			if (body.endsWith(" " + trx.id) && trx.testNetwork != null && trx.testNetwork.equals(p.get("test-network"))) {
				trx.moReceived = true;
			}
		}
		return "<response><result-code>0</result-code><message>OK</message></response>";
	}

	private String progress(Map<String, String> p) {
		String key = apiKeys.get(String.valueOf(p.get("merchant-id")));
		Transaction trx = transactions.get(String.valueOf(p.get("trx-id")));
		if (key == null || trx == null || !trx.merchantId.equals(p.get("merchant-id"))) {
			return error(5, "Unknown transaction");
		}
		if (!signed(p, key)) {
			return error(2, "Invalid signature");
		}
		if (!trx.optedIn) {
			return "<verify-response><result-code>0</result-code><status>NOTSTARTED</status>"
					+ element("delay-override", "200") + "<dialogs>"
					+ dialog("PROGRESS_MESSAGE", "Waiting for your confirmation...") + "</dialogs></verify-response>";
		}
		if (trx.paid) {
			return "<verify-response><result-code>0</result-code><message>Success</message><status>SUCCESS</status><dialogs>"
					+ dialog("DIALOG_HEADER", "Payment Complete")
					+ dialog("DIALOG_BODY", "Thank you. You have bought " + trx.product + ".")
					+ dialog("DIALOG_BUTTON1", "OK") + "</dialogs></verify-response>";
		}
		if (trx.checks++ == 0) {
			return "<verify-response><result-code>0</result-code><status>INPROGRESS</status>"
					+ element("delay-override", "200") + "<dialogs>"
					+ dialog("PROGRESS_MESSAGE", "Processing your payment...") + "</dialogs></verify-response>";
		}
		// the operator never charges here
		return "<verify-response><result-code>1</result-code><message>Payment not completed</message>"
				+ "<status>FAILED</status><dialogs>" + dialog("DIALOG_HEADER", "Payment Failed")
				+ dialog("DIALOG_BODY", "Your operator did not complete the payment. You have not been charged.")
				+ dialog("DIALOG_BUTTON1", "OK") + "</dialogs></verify-response>";
	}

	private static String error(int code, String message) {
		return "<response><result-code>" + code + "</result-code>" + element("message", message) + "<dialogs>"
				+ dialog("DIALOG_HEADER", "Payment Failed") + dialog("DIALOG_BODY", message)
				+ dialog("DIALOG_BUTTON1", "OK") + "</dialogs></response>";
	}

	/** The signature the SDK makes: md5 of key and value of each non-blank parameter but sig, sorted, then the secret. */
	private static boolean signed(Map<String, String> p, String secret) {
		if (secret == null || p.get("sig") == null) {
			return false;
		}
		StringBuilder plain = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			if (!"sig".equals(e.getKey()) && !blank(e.getValue())) {
				plain.append(e.getKey()).append(e.getValue());
			}
		}
		plain.append(secret);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(plain.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equals(p.get("sig"));
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	private static String dialog(String name, String text) {
		return "<dialog name=\"" + name + "\">" + escape(text) + "</dialog>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

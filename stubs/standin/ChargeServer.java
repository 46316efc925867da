// Stand-in for the charge server (data.paybox.example/androidplus/), not its code: it answers the
// charge rule request (?c=charge&a=conf) with the rule it holds, as the JSON object that ChargeRule
// reads, and records each pay status posted to ?c=coin&a=consume2 (its form fields), answering "ok".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ChargeServer implements HttpHandler {
	/** The host the charge library posts to (ConfigFileNet, PayStatusNet). */
	public static final String HOST = "data.paybox.example";

	private int[] netChargeList = { 1 };
	private int noNetChargeType = 1;
	private final BlockingQueue<Map<String, String>> statuses = new LinkedBlockingQueue<Map<String, String>>();

	/** Registers a new charge server on the running stand-in server and returns it. */
	public static ChargeServer start() throws IOException {
		ChargeServer charge = new ChargeServer();
		StandInServer.start().serve(HOST, charge);
		return charge;
	}

	/**
	 * The rule given from now on: the charge types offered with a network and the one without
	 * (0 PayPal, 1 Fortumo, 2 LT SMS, 3 Google in-app billing).
	 */
	public synchronized void setRule(int[] netChargeList, int noNetChargeType) {
		this.netChargeList = netChargeList.clone();
		this.noNetChargeType = noNetChargeType;
	}

	/** The next pay status posted (payStatus, IMEI, payType, isTesting), or null after the wait. */
	public Map<String, String> nextStatus(long timeoutMillis) throws InterruptedException {
		return statuses.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		if (!exchange.getRequestURI().getPath().startsWith("/androidplus/")) {
			StandInServer.reply(exchange, 404, "text/plain", "no such page");
		} else if ("charge".equals(params.get("c")) && "conf".equals(params.get("a"))) {
			StandInServer.reply(exchange, 200, "application/json", rule());
		} else if ("coin".equals(params.get("c")) && "consume2".equals(params.get("a"))
				&& params.containsKey("payStatus")) {
			params.remove("c");
			params.remove("a");
			statuses.add(params);
			StandInServer.reply(exchange, 200, "text/plain", "ok");
		} else {
			StandInServer.reply(exchange, 400, "text/plain", "bad request");
		}
	}

	private synchronized String rule() {
		StringBuilder json = new StringBuilder("{\"netChargeList\":[");
		for (int i = 0; i < netChargeList.length; i++) {
			json.append(i > 0 ? "," : "").append(netChargeList[i]);
		}
		return json.append("],\"noNetChargeType\":").append(noNetChargeType).append('}').toString();
	}
}

package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor's payment backend (under the configuration's payment_base_url,
 * payment.api.payvendor.example/payment/) and for the two pay providers' servers that confirm a
 * payment to it (WeChat Pay and Alipay, reached by the stand-in pay apps).
 *
 * The rule: an order is created unpaid (status 0) and becomes paid (1) only when its pay provider
 * confirms it, i.e. when the stand-in WeChat/Alipay app was set to pay by a test and paid it. What
 * the client says never makes an order paid: queries and submits answer from the server's state.
 * Later states: 2 closed (the client reported it unpaid or failed), 3 handed to the game (sync),
 * 4 goods sent, 5 goods not sent. A paid order not yet handed to the game is a "missed order" of
 * its uid. Replies carry error_code 0, or an error_code and "error" (10 = unknown order).
 */
public final class PayRoutes {
	private static final String BASE = "payment.api.payvendor.example/payment/";
	private static final Map<String, Order> orders = new LinkedHashMap<>();
	private static final AtomicInteger counter = new AtomicInteger();
	private static volatile long queryDelay;

	private PayRoutes() {
	}

	private static final class Order {
		String orderId;
		String uid;
		String productId;
		String channelCode;
		String money;
		String prepayId;
		int status;
	}

	public static void register() {
		Backend.route(BASE + "order/id", PayRoutes::orderId);
		Backend.route(BASE + "order/create", PayRoutes::create);
		Backend.route(BASE + "order/query", r -> {
			long delay = queryDelay;
			queryDelay = 0;
			Thread.sleep(delay);
			return status(order(r.json()));
		});
		Backend.route(BASE + "order/submit", r -> status(order(r.json())));
		Backend.route(BASE + "order/missed", PayRoutes::missed);
		Backend.route(BASE + "order/sendGoods", r -> move(r.json(), 4));
		Backend.route(BASE + "order/sendGoodsFail", r -> move(r.json(), 5));
		Backend.route(BASE + "order/sync", r -> move(r.json(), 3));
		Backend.route(BASE + "order/report", PayRoutes::report);
		Backend.route("api.wxpay.example/pay/confirm", r -> confirm("WECHAT", r.params().get("prepayid")));
		Backend.route("openapi.alipay.example/pay/confirm", r -> confirm("ALIPAY", r.params().get("out_trade_no")));
	}

	/** The next order query is answered only after the given time, as by a slow server. */
	public static void delayNextQuery(long millis) {
		queryDelay = millis;
	}

	private static synchronized Backend.Reply orderId(Backend.Request request) throws Exception {
		JSONObject body = request.json();
		if (body.optString("productId").isEmpty()) {
			return error(1, "productId missing");
		}
		Order order = new Order();
		order.orderId = "DR" + System.currentTimeMillis() + "_" + counter.incrementAndGet();
		order.uid = body.optString("uid");
		order.productId = body.optString("productId");
		orders.put(order.orderId, order);
		return Backend.Reply.json(ok().put("data", new JSONObject().put("orderId", order.orderId)));
	}

	/**
	 * WeChat: extra's appid and mch_id must be set and its total_fee must be the money in fen; the
	 * reply carries a prepayid. Alipay: the
	 * reply's payString is the order string the Alipay app gets.
	 */
	private static synchronized Backend.Reply create(Backend.Request request) throws Exception {
		JSONObject body = request.json();
		Order order = orders.get(body.optString("orderId"));
		if (order == null) {
			return error(10, "order not found");
		}
		Map<String, String> extra = new LinkedHashMap<>();
		for (String pair : body.optString("extra").split("&")) {
			int eq = pair.indexOf('=');
			extra.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		order.channelCode = body.optString("channelCode");
		order.money = body.optString("money");
		JSONObject reply = ok().put("orderId", order.orderId)
				.put("privateKey", UUID.randomUUID().toString())
				.put("publicKey", UUID.randomUUID().toString());
		if ("WECHAT".equals(order.channelCode)) {
			if (extra.getOrDefault("appid", "").isEmpty() || extra.getOrDefault("mch_id", "").isEmpty()) {
				return error(21, "appid or mch_id missing");
			}
			long fen = Math.round(Double.parseDouble(order.money) * 100);
			if (!String.valueOf(fen).equals(extra.get("total_fee"))) {
				return error(20, "total_fee " + extra.get("total_fee") + " is not " + fen);
			}
			order.prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
			return Backend.Reply.json(reply.put("prepayid", order.prepayId).put("orderNumber", order.prepayId));
		}
		if ("ALIPAY".equals(order.channelCode)) {
			String payString = "out_trade_no=" + encode(order.orderId) + "&total_amount=" + encode(extra.get("amount"))
					+ "&subject=" + encode(extra.get("subject"));
			return Backend.Reply.json(reply.put("error", "").put("payString", payString).put("orderNumber", "ali" + order.orderId));
		}
		return error(30, "pay channel " + order.channelCode + " not supported");
	}

	private static synchronized Backend.Reply missed(Backend.Request request) throws Exception {
		String uid = request.json().optString("uid");
		JSONArray data = new JSONArray();
		for (Order order : orders.values()) {
			if (order.status == 1 && order.uid.equals(uid)) {
				data.put(new JSONObject().put("orderId", order.orderId).put("productId", order.productId));
			}
		}
		return Backend.Reply.json(ok().put("data", data));
	}

	/** Sync, send goods and send-goods failure apply to paid orders only. */
	private static synchronized Backend.Reply move(JSONObject body, int status) throws Exception {
		JSONArray ids = body.optJSONArray("orderIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			Order order = orders.get(ids.optString(i));
			if (order == null || order.status == 0 || order.status == 2) {
				return error(11, "order " + ids.optString(i) + " is not paid");
			}
		}
		for (int i = 0; ids != null && i < ids.length(); i++) {
			orders.get(ids.optString(i)).status = status;
		}
		return Backend.Reply.json(ok().put("orderIds", ids));
	}

	private static synchronized Backend.Reply report(Backend.Request request) throws Exception {
		Order order = order(request.json());
		if (order != null && order.status == 0) {
			order.status = 2;
		}
		return status(order);
	}

	/** A pay provider confirms an unpaid order of its channel; anything else is refused. */
	private static synchronized Backend.Reply confirm(String channelCode, String key) {
		for (Order order : orders.values()) {
			if (channelCode.equals(order.channelCode) && order.status == 0
					&& key != null && key.equals("WECHAT".equals(channelCode) ? order.prepayId : order.orderId)) {
				order.status = 1;
				return new Backend.Reply(200, "SUCCESS");
			}
		}
		return new Backend.Reply(404, "FAIL");
	}

	private static synchronized Order order(JSONObject body) {
		return orders.get(body.optString("orderId"));
	}

	private static Backend.Reply status(Order order) throws Exception {
		if (order == null) {
			return error(10, "order not found");
		}
		return Backend.Reply.json(ok().put("orderId", order.orderId).put("status", order.status));
	}

	private static String encode(String value) {
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("error_code", 0);
	}

	private static Backend.Reply error(int code, String message) throws Exception {
		return Backend.Reply.json(new JSONObject().put("error_code", code).put("error", message));
	}
}

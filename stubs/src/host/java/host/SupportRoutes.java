/*
 * Objects and tickets live only in memory: the bucket answers a signed GET, with a 304 when
 * If-Modified-Since is not older than the object to the second, and the ticket desk files and
 * lists tickets.
 */
package host;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the customer-support backends: the knowledge-base bucket on Amazon S3 (GET of
 * "/<repo>/<lang>.json", AWS SigV4 checked with the bucket's keys) and the support proxy in front
 * of the ticket desk (create a ticket; list a user's tickets with replies since a time).
 */
public final class SupportRoutes {
	/** The bucket and keys that DefaultSupportConfig names. */
	static final String BUCKET_HOST = "sniper3d-help.s3.amazonaws.com";
	private static final Map<String, String> KEYS = Map.of("AKIASNIPER3DHELP", "kb-secret-sniper3d-help");
	static final String PROXY_HOST = "support-proxy.example";

	/** Objects in the bucket by path, each {body, last modified millis}. */
	private static final Map<String, Object[]> objects = new LinkedHashMap<>();
	private static final Map<String, JSONObject> tickets = new LinkedHashMap<>();
	private static int nextTicket = 1000;

	private SupportRoutes() {
	}

	public static void register() {
		put("/sniper3d/en.json", "{\"news\":{\"name\":\"What's new\",\"articles\":{\"season\":{\"name\":\"New season\","
				+ "\"content\":\"A new season of missions is out.\"}}},\"purchases\":{\"name\":\"Purchases\",\"articles\":"
				+ "{\"restore\":{\"name\":\"Restore purchases\",\"content\":\"Purchases come back when you log in again.\"}}}}");
		Backend.route(BUCKET_HOST + "/", SupportRoutes::bucket);
		Backend.route(PROXY_HOST + "/tickets", SupportRoutes::proxy);
	}

	/** Stores (or replaces) an object in the bucket, as an upload would. */
	public static synchronized void put(String path, String body) {
		objects.put(path, new Object[] {body, System.currentTimeMillis()});
	}

	/** An agent's reply to a ticket, as the help desk would add it. */
	public static synchronized void reply(String ticketId, String text) throws Exception {
		tickets.get(ticketId).put("updated_at", now()).put("reply", text);
	}

	/** A ticket as the help desk holds it. */
	public static synchronized JSONObject ticket(String id) {
		return tickets.get(id);
	}

	private static synchronized Backend.Reply bucket(Backend.Request request) throws Exception {
		String auth = request.headers.getFirst("Authorization");
		// Only GET is served here; a HEAD or PUT, which real S3 takes when signed, also gets this
		// 403.
		if (!"GET".equals(request.method) || auth == null || !auth.equals(expectedAuth(request, auth))) {
			return new Backend.Reply(403, "<Error><Code>SignatureDoesNotMatch</Code></Error>");
		}
		Object[] object = objects.get(request.path);
		if (object == null) {
			return new Backend.Reply(404, "<Error><Code>NoSuchKey</Code></Error>");
		}
		String since = request.headers.getFirst("If-Modified-Since");
		long modified = (Long) object[1];
		if (since != null && modified / 1000 <= httpDate().parse(since).getTime() / 1000) {
			return new Backend.Reply(304, null);
		}
		return new Backend.Reply(200, (String) object[0]).header("Last-Modified", httpDate().format(new Date(modified)));
	}

	/**
	 * Recomputes the SigV4 Authorization the request must carry: canonical headers sorted by name,
	 * the original host in place of the routed Host header.
	 */
	private static String expectedAuth(Backend.Request request, String auth) throws Exception {
		String credential = field(auth, "Credential=");
		String[] scope = credential.split("/", 2);
		String secret = KEYS.get(scope[0]);
		if (secret == null) {
			return null;
		}
		List<String> names = new ArrayList<>(List.of(field(auth, "SignedHeaders=").split(";")));
		names.sort(null);
		StringBuilder canonical = new StringBuilder();
		for (String name : names) {
			String value = "host".equals(name) ? request.host : request.headers.getFirst(name);
			canonical.append(name).append(':').append(value == null ? "" : value.trim()).append('\n');
		}
		String signedHeaders = String.join(";", names);
		String payloadHash = request.headers.getFirst("x-amz-content-sha256");
		// Unlike S3, the canonical request always has an empty query string and the path is used
		// as given, not URI-encoded, so a request that signs query parameters would not match.
		String canonicalRequest = "GET\n" + request.path + "\n\n" + canonical + "\n" + signedHeaders + "\n" + payloadHash;
		// The x-amz-date is never compared with the clock, and the scope's date, region and
		// service are not checked, whereas S3 rejects a skewed time or a wrong region.
		String stringToSign = "AWS4-HMAC-SHA256\n" + request.headers.getFirst("x-amz-date") + "\n" + scope[1] + "\n"
				+ hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
		byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
		for (String part : scope[1].split("/")) {
			key = hmac(key, part);
		}
		return "AWS4-HMAC-SHA256 Credential=" + credential + ",SignedHeaders=" + signedHeaders
				+ ",Signature=" + hex(hmac(key, stringToSign));
	}

	private static synchronized Backend.Reply proxy(Backend.Request request) throws Exception {
		String auth = request.headers.getFirst("Authorization");
		String user = auth == null || !auth.startsWith("Basic ") ? ""
				: new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
		if (!user.matches(".+:.+")) {
			return new Backend.Reply(401, "{\"error\":\"proxy user and key required\"}");
		}
		if ("POST".equals(request.method) && "/tickets".equals(request.path)) {
			JSONObject ticket = request.json();
			if (ticket.optString("email").isEmpty() || ticket.optString("body").isEmpty()) {
				return new Backend.Reply(422, "{\"error\":\"email and body required\"}");
			}
			String id = String.valueOf(nextTicket++);
			ticket.put("id", id).put("created_at", now());
			tickets.put(id, ticket);
			return new Backend.Reply(201, new JSONObject().put("id", id).put("created_at", ticket.get("created_at")).toString())
					.header("Content-Type", "application/json");
		}
		if ("GET".equals(request.method) && "/tickets/updates".equals(request.path)) {
			Map<String, String> params = request.params();
			JSONArray updated = new JSONArray();
			for (JSONObject ticket : tickets.values()) {
				String repliedAt = ticket.optString("updated_at");
				if (ticket.getString("email").equals(params.get("email")) && repliedAt.compareTo(params.get("since")) > 0) {
					updated.put(new JSONObject().put("id", ticket.get("id")).put("updated_at", repliedAt));
				}
			}
			return Backend.Reply.json(new JSONObject().put("tickets", updated));
		}
		return new Backend.Reply(404, "{\"error\":\"no such call\"}");
	}

	private static String field(String auth, String name) {
		int start = auth.indexOf(name) + name.length();
		int end = auth.indexOf(',', start);
		return auth.substring(start, end < 0 ? auth.length() : end);
	}

	private static byte[] hmac(byte[] key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder out = new StringBuilder();
		for (byte b : bytes) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}

	private static SimpleDateFormat httpDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}

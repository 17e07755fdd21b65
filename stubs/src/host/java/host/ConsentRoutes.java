package host;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's user-consent backend: the consent configuration of an app key
 * (switch, ages, terms and privacy links and versions). The versions start at 1 and go up with
 * {@link #publish}.
 */
public final class ConsentRoutes {
	private static final Map<String, Integer> versions = new ConcurrentHashMap<>();

	private ConsentRoutes() {
	}

	public static void register() {
		Backend.route("consent.sdkvendor.example/", ConsentRoutes::consent);
	}

	/** Publishes new terms and privacy versions for the app key. */
	public static void publish(String appKey) {
		versions.merge(appKey, 2, (old, one) -> old + 1);
	}

	private static Backend.Reply consent(Backend.Request request) throws Exception {
		String appKey = request.params().get("game_appkey");
		JSONObject reply = new JSONObject();
		if (appKey == null || appKey.isEmpty()) {
			return Backend.Reply.json(reply.put("error_code", 1001).put("error", "game_appkey missing"));
		}
		String version = String.valueOf(versions.getOrDefault(appKey, 1));
		return Backend.Reply.json(reply.put("error_code", 0)
				.put("open_switch", true)
				.put("age", 16)
				.put("limitAge", 13)
				.put("term", "https://www.sdkvendor.example/en/terms/?app=" + appKey + "&v=" + version)
				.put("term_version", version)
				.put("privacy", "https://www.sdkvendor.example/en/privacy/?app=" + appKey + "&v=" + version)
				.put("privacy_version", version));
	}
}

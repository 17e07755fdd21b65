package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the SDK vendor's backends: the user centre and activation codes (under the base URL
 * of the app's configuration, OPS_BASE_URL), the online-config service and its CDN. State is kept
 * in memory; each answer is computed from the request. Verification codes are "sent by SMS": printed
 * and kept for {@link #lastSms}.
 */
public final class OpsRoutes {
	private static final String UC_HOST = "api.usercenter.example";
	private static final Map<String, Account> accounts = new HashMap<>();
	/** username, phone number or "channel:user" -> uid */
	private static final Map<String, String> names = new HashMap<>();
	private static final Map<String, String> devices = new HashMap<>();
	private static final Map<String, String> smsCodes = new HashMap<>();
	private static final Map<String, String> releases = new HashMap<>();
	private static final Map<String, String[]> regionGroups = new LinkedHashMap<>();
	private static final Map<String, Object[]> giftCodes = new HashMap<>();
	private static final Set<String> redeemed = new HashSet<>();
	private static final Map<String, Config> configs = new HashMap<>();
	private static final Random random = new Random();
	private static boolean configServiceDown;
	private static int lastUid = 100000;

	static {
		regionGroups.put("CN", new String[] {"CN-East", "CN-North", "CN-South"});
		regionGroups.put("GLOBAL", new String[] {"EU", "NA", "ASIA"});
		giftCodes.put("WELCOME100", new Object[] {"{\"coins\":100}", "Welcome pack: 100 coins"});
		giftCodes.put("SNIPER2026", new Object[] {"{\"gems\":20,\"rifle\":\"M40\"}", "20 gems and the M40 rifle"});
	}

	private OpsRoutes() {
	}

	private static final class Account {
		final String uid = String.valueOf(++lastUid);
		final String yid = "y" + uid;
		final String token = UUID.randomUUID().toString().replace("-", "");
		String username;
		String phone;
		String password;
		String realName;
		String sensorId;

		boolean isGuest() {
			return username == null && phone == null;
		}
	}

	private static final class Config {
		long identifier = 1;
		final JSONObject data = new JSONObject();
	}

	public static void register() {
		Backend.route(UC_HOST + "/uc/", r -> answer(userCenter(r.path.substring(4), r.json())));
		Backend.route(UC_HOST + "/activationcode/verify", r -> answer(activationCode(r.json())));
		Backend.route("olc.config-service.example/config/getDataV2", OpsRoutes::onlineConfig);
		Backend.route("ocd.config-cdn.example/configfiles/", OpsRoutes::cdnFile);
	}

	/** The verification code last sent to the phone number, or null. */
	public static synchronized String lastSms(String phone) {
		return smsCodes.get(phone);
	}

	/** Publishes a game version: the update info then names it. */
	public static synchronized void release(String appKey, String version) {
		releases.put(appKey, version);
	}

	/** Sets an online-config value of the game; the config gets a new data_identifer. */
	public static synchronized void setConfig(String appKey, String key, String value) throws Exception {
		Config config = config(appKey);
		config.data.put(key, value);
		config.identifier++;
	}

	/** While down, the online-config service answers 503 (the CDN still serves). */
	public static synchronized void setConfigServiceDown(boolean down) {
		configServiceDown = down;
	}

	private static Backend.Reply answer(JSONObject reply) {
		return Backend.Reply.json(reply);
	}

	private static synchronized JSONObject userCenter(String op, JSONObject q) throws Exception {
		String uid = q.optString("uid");
		String deviceId = q.optString("device_id");
		String phone = q.optString("phone_number");
		if (q.optString("game_appkey").isEmpty() && !op.equals("user/verify") && !op.equals("sensor/bind")) {
			return error(1001, "game_appkey missing");
		}
		switch (op) {
			case "device/login": {
				if (deviceId.isEmpty()) {
					return error(1001, "device_id missing");
				}
				String known = devices.get(deviceId);
				Account account = known == null ? newAccount() : accounts.get(known);
				devices.put(deviceId, account.uid);
				return login(account, known == null);
			}
			case "channel/login": {
				String user = q.optString("arg1");
				if (user.isEmpty()) {
					return error(1001, "channel user missing");
				}
				String key = "channel:" + q.optString("channel_code") + ":" + user;
				boolean isNew = !names.containsKey(key);
				Account account = isNew ? newAccount() : accounts.get(names.get(key));
				names.put(key, account.uid);
				return login(account, isNew);
			}
			case "user/login": {
				Account account = byName(q.optString("username"));
				if (account == null) {
					return error(1002, "user not found");
				}
				return account.password.equals(q.optString("password")) ? login(account, false)
						: error(1003, "wrong password");
			}
			case "user/register":
				return register(q.optString("username"), q.optString("password"), false);
			case "phone/code": {
				if (phone.isEmpty()) {
					return error(1001, "phone_number missing");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(phone, code);
				System.out.println("[sms] to " + q.optString("area_code") + " " + phone + ": verification code " + code);
				return ok(new JSONObject().put("phone_number", phone).put("expires_in", 300));
			}
			case "phone/register":
				if (!takeSms(phone, q)) {
					return error(1005, "wrong verification code");
				}
				return register(phone, q.optString("password"), true);
			case "phone/convert":
			case "device/convert": {
				boolean byPhone = op.startsWith("phone");
				if (byPhone && !takeSms(phone, q)) {
					return error(1005, "wrong verification code");
				}
				Account account = accounts.get(uid);
				if (account == null || !account.isGuest() || !uid.equals(devices.get(deviceId))) {
					return error(1006, "not a guest of this device");
				}
				String name = byPhone ? phone : q.optString("username");
				JSONObject refused = checkNew(name, q.optString("password"));
				if (refused != null) {
					return refused;
				}
				names.put(name, uid);
				if (byPhone) {
					account.phone = name;
				} else {
					account.username = name;
				}
				account.password = q.optString("password");
				return login(account, false);
			}
			case "user/password": {
				if (!takeSms(phone, q)) {
					return error(1005, "wrong verification code");
				}
				Account account = byName(phone);
				if (account == null || !phone.equals(account.phone)) {
					return error(1002, "user not found");
				}
				if (!isMd5(q.optString("password"))) {
					return error(1001, "password must be MD5");
				}
				account.password = q.optString("password");
				return ok(new JSONObject().put("uid", account.uid));
			}
			case "user/verify":
				return verifyIdentity(q);
			case "region/list": {
				String[] regions = regionGroups.get(q.optString("region_group_code"));
				if (regions == null) {
					return error(1008, "unknown region group");
				}
				JSONArray list = new JSONArray();
				for (String region : regions) {
					list.put(new JSONObject().put("region_code", region).put("game_appkey", q.optString("game_appkey")));
				}
				return ok(new JSONObject().put("regions", list));
			}
			case "game/update": {
				String version = releases.get(q.optString("game_appkey"));
				return ok(new JSONObject().put("has_update", version != null).put("version", version == null ? "" : version)
						.put("url", "https://store.example/" + q.optString("channel_code") + "/" + q.optString("game_appkey")));
			}
			case "device/replace":
			case "device/transfer": {
				Account account = accounts.get(uid);
				if (account == null || account.isGuest() || deviceId.isEmpty()) {
					return error(1002, "user not found");
				}
				Account guest = accounts.get(devices.get(deviceId));
				if (op.endsWith("transfer")) {
					if (guest == null || !guest.isGuest()) {
						return error(1006, "no guest on this device");
					}
					accounts.remove(guest.uid);
				}
				devices.put(deviceId, uid);
				return ok(new JSONObject().put("uid", uid).put("device_id", deviceId)
						.put("merged_uid", op.endsWith("transfer") ? guest.uid : ""));
			}
			case "sensor/bind": {
				Account account = byYid(q.optString("user_id"));
				if (account == null || q.optString("distinct_id").isEmpty()) {
					return error(1002, "user not found");
				}
				account.sensorId = q.optString("distinct_id");
				return ok(new JSONObject().put("yid", account.yid).put("distinct_id", account.sensorId));
			}
			default:
				return error(404, "unknown operation " + op);
		}
	}

	private static Account newAccount() {
		Account account = new Account();
		accounts.put(account.uid, account);
		return account;
	}

	private static Account byName(String name) {
		String uid = names.get(name);
		return uid == null ? null : accounts.get(uid);
	}

	private static Account byYid(String yid) {
		for (Account account : accounts.values()) {
			if (account.yid.equals(yid)) {
				return account;
			}
		}
		return null;
	}

	/** Null when the name is free and the password an MD5 hash, else the error. */
	private static JSONObject checkNew(String name, String password) throws Exception {
		if (name.isEmpty() || names.containsKey(name)) {
			return error(1004, "user exists");
		}
		return isMd5(password) ? null : error(1001, "password must be MD5");
	}

	private static JSONObject register(String name, String password, boolean isPhone) throws Exception {
		JSONObject refused = checkNew(name, password);
		if (refused != null) {
			return refused;
		}
		Account account = newAccount();
		if (isPhone) {
			account.phone = name;
		} else {
			account.username = name;
		}
		account.password = password;
		names.put(name, account.uid);
		return login(account, true);
	}

	private static boolean takeSms(String phone, JSONObject q) {
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(q.optString("verification_code"))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	private static boolean isMd5(String text) {
		return text.matches("[0-9a-f]{32}");
	}

	/** A Chinese resident id: 17 digits and a check character, with the birth date at 6..13. */
	private static JSONObject verifyIdentity(JSONObject q) throws Exception {
		Account account = byYid(q.optString("yid"));
		if (account == null) {
			return error(1002, "user not found");
		}
		String id = q.optString("idcode").toUpperCase();
		String name = q.optString("name").trim();
		if (name.isEmpty() || !id.matches("\\d{17}[0-9X]") || id.charAt(17) != checkChar(id)) {
			return error(1007, "identity not verified");
		}
		LocalDate birth;
		try {
			birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (RuntimeException e) {
			return error(1007, "identity not verified");
		}
		account.realName = name;
		int age = Period.between(birth, LocalDate.now()).getYears();
		return ok(new JSONObject().put("yid", account.yid).put("age", age).put("is_adult", age >= 18));
	}

	private static char checkChar(String id) {
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11);
	}

	private static JSONObject login(Account account, boolean isNew) throws Exception {
		return ok(new JSONObject().put("uid", account.uid).put("token", account.token).put("yid", account.yid)
				.put("isnewuser", isNew ? 1 : 0).put("extra", ""));
	}

	private static synchronized JSONObject activationCode(JSONObject q) throws Exception {
		String code = q.optString("code").trim().toUpperCase();
		Object[] gift = giftCodes.get(code);
		if (gift == null) {
			return error(2001, "invalid activation code");
		}
		if (!redeemed.add(q.optString("game_appkey") + "/" + code)) {
			return error(2002, "activation code already used");
		}
		return new JSONObject().put("error_code", 0).put("reward", new JSONObject((String) gift[0]))
				.put("comment", gift[1]);
	}

	private static synchronized Backend.Reply onlineConfig(Backend.Request r) throws Exception {
		if (configServiceDown) {
			return new Backend.Reply(503, "config service unavailable");
		}
		JSONObject q = r.json();
		String appKey = q.optString("game_appkey");
		String sign = md5(appKey + q.optString("version") + q.optString("channel") + q.optString("timestamp") + "drateno");
		if (appKey.isEmpty() || !sign.equals(q.optString("sign"))) {
			return answer(error(3, "sign error"));
		}
		Config config = config(appKey);
		if (String.valueOf(config.identifier).equals(q.optString("data_identifer"))) {
			return answer(error(10, "data not changed"));
		}
		String lat = q.optString("location_lat");
		String lng = q.optString("location_lng");
		return answer(configJson(config).put("error_code", 0)
				.put("location_identifer", lat.isEmpty() || lng.isEmpty() ? "global" : "geo:" + lat + "," + lng)
				.put("location_identifer_ttl", "24"));
	}

	private static synchronized Backend.Reply cdnFile(Backend.Request r) throws Exception {
		for (Map.Entry<String, Config> entry : configs.entrySet()) {
			if (r.path.endsWith("/" + md5(entry.getKey()) + ".json")) {
				return answer(configJson(entry.getValue()));
			}
		}
		return new Backend.Reply(404, "no such file");
	}

	private static Config config(String appKey) {
		return configs.computeIfAbsent(appKey, k -> new Config());
	}

	private static JSONObject configJson(Config config) throws Exception {
		return new JSONObject().put("data_identifer", String.valueOf(config.identifier))
				.put("data", new JSONObject(config.data.toString()));
	}

	private static JSONObject ok(JSONObject data) throws Exception {
		return new JSONObject().put("error_code", 0).put("error", "").put("data", data);
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error_code", code).put("error", message);
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the eldatec libraries' backends:
 * - remote config (rc[-stag].config-service.example/config): GET answers the config kept for the
 *   query's bundle_id; PUT replaces it with the body (how a config is published);
 * - push notify (notify[-staging].example/apps/{app}/...): POST notifiers/gcm/device registers the
 *   body's token for its user_id (200), GET ...?user_id= gives it back; POST
 *   users/{uid}/notifications takes a message for a registered user (202), GET lists them;
 * - echo.example/...: answers any request with its method, path, query, headers, body and basic
 *   auth user as JSON, with the status given in the query's "status" (default 200).
 * Remote config and notify need a Basic Authorization header.
 */
public final class LibsRoutes {
    private static final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, JSONArray> inboxes = new ConcurrentHashMap<>();

    private LibsRoutes() {
    }

    public static void register() {
        Backend.route("rc.config-service.example/config", LibsRoutes::config);
        Backend.route("rc-stag.config-service.example/config", LibsRoutes::config);
        Backend.route("notify.example/apps/", LibsRoutes::notify);
        Backend.route("notify-staging.example/apps/", LibsRoutes::notify);
        Backend.route("echo.example/", LibsRoutes::echo);
    }

    private static Backend.Reply config(Backend.Request request) throws Exception {
        String bundle = request.params().get("bundle_id");
        if (basicUser(request) == null || bundle == null) {
            return new Backend.Reply(basicUser(request) == null ? 401 : 400, "bundle_id and Basic auth required");
        }
        if ("PUT".equals(request.method)) {
            configs.put(bundle, request.json());
        }
        return Backend.Reply.json(configs.getOrDefault(bundle, new JSONObject()));
    }

    private static Backend.Reply notify(Backend.Request request) throws Exception {
        // path: /apps/{app}/notifiers/gcm/device or /apps/{app}/users/{uid}/notifications
        String[] parts = request.path.split("/");
        if (basicUser(request) == null || parts.length < 5) {
            return new Backend.Reply(basicUser(request) == null ? 401 : 404, "unknown or unauthorised");
        }
        String app = parts[2];
        if ("notifiers".equals(parts[3])) {
            if ("GET".equals(request.method)) {
                String token = tokens.get(app + "/" + request.params().get("user_id"));
                return token == null ? new Backend.Reply(404, "not registered")
                        : Backend.Reply.json(new JSONObject().put("token", token));
            }
            JSONObject body = request.json();
            if (body.optString("token").isEmpty() || body.optString("user_id").isEmpty()) {
                return new Backend.Reply(400, "token and user_id required");
            }
            tokens.put(app + "/" + body.getString("user_id"), body.getString("token"));
            return Backend.Reply.json(new JSONObject().put("registered", body.getString("user_id")));
        }
        String user = app + "/" + parts[4];
        JSONArray inbox = inboxes.computeIfAbsent(user, u -> new JSONArray());
        if ("GET".equals(request.method)) {
            return Backend.Reply.json(inbox);
        }
        JSONObject message = request.json().optJSONObject("notification");
        if (message == null || message.optJSONObject("message") == null) {
            return new Backend.Reply(400, "notification.message required");
        }
        if (!tokens.containsKey(user)) {
            return new Backend.Reply(404, "user has no device");
        }
        synchronized (inbox) {
            inbox.put(message.getJSONObject("message"));
        }
        return new Backend.Reply(202, "");
    }

    private static Backend.Reply echo(Backend.Request request) throws Exception {
        JSONObject headers = new JSONObject();
        for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
            headers.put(header.getKey(), header.getValue().get(0));
        }
        Map<String, String> params = request.params();
        JSONObject echo = new JSONObject()
                .put("method", request.method)
                .put("path", request.path)
                .put("query", new JSONObject(params))
                .put("headers", headers)
                .put("body", request.body)
                .put("user", basicUser(request));
        int status = params.containsKey("status") ? Integer.parseInt(params.get("status")) : 200;
        return new Backend.Reply(status, echo.toString()).header("Content-Type", "application/json");
    }

    /** The user of a Basic Authorization header, or null without one. */
    private static String basicUser(Backend.Request request) {
        String auth = request.headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? pair : pair.substring(0, colon);
    }
}

// Stand-in for the mod's servers and the AI behind them: the auth worker (/register-free,
// /activate, /check, /heartbeat), the usage API (/usage), and the chat and tips workers (any
// other path, by "action"). One small HTTP server on 127.0.0.1. Every reply is computed from the
// request and the worker's own state. /activate is the licence check: it always refuses.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInWorker {
    static final long WINDOW_MS = 5 * 60 * 60 * 1000L;
    static final int TIPS_PER_CHARGE = 20;

    private final HttpServer server;
    private final Map<String, String> tiers = new ConcurrentHashMap<>();
    private final Map<String, long[]> windows = new ConcurrentHashMap<>();   // {start, responses}
    private final Map<String, Integer> tips = new ConcurrentHashMap<>();

    public StandInWorker(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInWorker w = new StandInWorker(Integer.parseInt(args[0]));
        System.out.println("[StandInWorker] listening on http://127.0.0.1:" + w.port());
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** Binds a user with a tier. Only a test's own call sets a paid tier. */
    public void bind(String user, String tier) { tiers.put(user, tier); }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        String route = path.substring(path.lastIndexOf('/') + 1);
        String user = str(body, "mcUsername");
        switch (route) {
            case "register-free" -> { tiers.put(user, "free"); reply(ex, 200, "{\"ok\":true}"); }
            case "activate" -> reply(ex, 200, "{\"ok\":false,\"msg\":" + quote("Key " + str(body, "token") + " was not accepted.") + "}");
            case "check" -> reply(ex, 200, tiers.containsKey(user)
                    ? "{\"bound\":true,\"tier\":" + quote(tiers.get(user)) + "}" : "{\"bound\":false}");
            case "heartbeat" -> reply(ex, 200, "{\"ok\":true}");
            case "usage" -> reply(ex, 200, "{\"usage\":" + usage(user, true) + "}");
            default -> {
                String token = ex.getRequestHeaders().getFirst("X-Client-Token");
                if (token == null || token.isEmpty()) { reply(ex, 401, "{\"error\":\"no client token\"}"); return; }
                String action = str(body, "action");
                if ("chat".equals(action)) chat(ex, body);
                else if ("tip".equals(action)) tip(ex, body);
                else reply(ex, 400, "{\"error\":" + quote("unknown action " + action) + "}");
            }
        }
    }

    private void chat(HttpExchange ex, String body) throws IOException {
        String user = str(body, "username");
        int i = body.lastIndexOf("\"role\":\"user\"");
        String question = i < 0 ? "" : str(body.substring(i), "content");
        String content;
        boolean limited = left(user) == 0;
        if (limited) {
            content = "You have used all " + limit(user) + " responses of your plan. They come back in "
                    + (resetIn(user) / 60000 + 1) + " min.";
        } else {
            count(user);
            content = "You asked: \"" + question + "\". From your game I see " + contextLine(str(body, "gameContext")) + ".";
        }
        reply(ex, 200, "{\"content\":" + quote(content)
                + ",\"milesUsage\":" + usage(user, false) + ",\"rateLimit\":" + limited + "}");
    }

    private void tip(HttpExchange ex, String body) throws IOException {
        String user = str(body, "username");
        String ctx = str(body, "gameContext");
        int n = tips.merge(user, 1, Integer::sum);
        boolean charged = n % TIPS_PER_CHARGE == 0;
        if (charged) count(user);
        String hostile = null, health = null;
        for (String line : ctx.split("\n")) {
            if (hostile == null && line.contains("[hostile]")) hostile = line.replace("\u2022 ", "").replaceAll(" HP:.*", "");
            if (line.startsWith("Health: ")) health = line.substring(8);
        }
        String tip;
        if (hostile != null) tip = "Hostile close by: " + hostile + ". Keep your weapon ready.";
        else if (health != null && parse(health.split("/")[0]) < parse(health.split("/")[1].split(" ")[0]) * 0.35)
            tip = "Health is at " + health + ". Eat something or back off.";
        else tip = "All calm here: " + contextLine(ctx) + ".";
        reply(ex, 200, "{\"tip\":" + quote(tip) + ",\"charged\":" + charged + "}");
    }

    /** Counts one response in the user's window, opening a new window when there is none. */
    private void count(String user) {
        windows.compute(user, (k, w) -> w == null || expired(w)
                ? new long[]{System.currentTimeMillis(), 1} : new long[]{w[0], w[1] + 1});
    }

    /** left, limit and resetInMs for the user's plan (free 20, pro 80 per 5 hours; advanced: -1, no limit). */
    private String usage(String user, boolean withLock) {
        int limit = limit(user), left = left(user);
        long reset = left == 0 ? resetIn(user) : 0;
        return "{\"left\":" + left + ",\"limit\":" + limit + ",\"resetInMs\":" + reset
                + (withLock ? ",\"isLocked\":" + (left == 0) : "") + "}";
    }

    private int limit(String user) {
        return switch (tiers.getOrDefault(user, "free")) { case "pro" -> 80; case "advanced" -> -1; default -> 20; };
    }

    private int left(String user) {
        int limit = limit(user);
        if (limit < 0) return -1;
        long[] w = windows.get(user);
        return w == null || expired(w) ? limit : (int) Math.max(0, limit - w[1]);
    }

    private long resetIn(String user) {
        long[] w = windows.get(user);
        return w == null ? 0 : Math.max(0, w[0] + WINDOW_MS - System.currentTimeMillis());
    }

    private static boolean expired(long[] w) { return System.currentTimeMillis() - w[0] >= WINDOW_MS; }

    /** The line of the game context that says the most about the player: health, else the first one. */
    private static String contextLine(String ctx) {
        String first = null;
        for (String line : ctx.split("\n")) {
            if (line.startsWith("Health: ")) return line;
            if (first == null && !line.isBlank() && !line.startsWith("[")) first = line;
        }
        return first == null ? "no game context" : first;
    }

    private static double parse(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** The string value of "key" in the JSON text, unescaped, or "" when there is none. */
    static String str(String json, String key) {
        int i = json.indexOf("\"" + key + "\"");
        if (i < 0) return "";
        int s = json.indexOf('"', json.indexOf(':', i) + 1);
        if (s < 0) return "";
        StringBuilder out = new StringBuilder();
        for (int k = s + 1; k < json.length(); k++) {
            char c = json.charAt(k);
            if (c == '"') break;
            if (c == '\\' && k + 1 < json.length()) {
                char n = json.charAt(++k);
                out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n);
            } else out.append(c);
        }
        return out.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}

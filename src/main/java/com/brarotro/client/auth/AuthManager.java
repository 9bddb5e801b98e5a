/*
 * Holds the login session as static volatile fields shared by the client thread, the startup check
 * thread and a background scheduler. It persists the username and tier to a properties file in the
 * game directory and calls an HTTP service at /check and /heartbeat with small hand-built JSON
 * bodies. A confirmed login goes through recoverSessionWithTier, which sets the tier, persists it
 * and starts the scheduler. The scheduler sends a heartbeat every minute and re-checks the tier
 * every five minutes; a failed re-check sets cachedValid to false, which BraroTroClient's tick
 * handler turns into a logout. clearCredentials resets all state and deletes the file.
 */
package com.brarotro.client.auth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;

public class AuthManager {

    /**
     * Only recoverSession sets this true, and only clearCredentials sets it false.
     */
    public static volatile boolean  authenticated = false;
    public static volatile String   tier          = "free";  // "free" | "pro" | "advanced"
    public static volatile boolean  cachedValid   = true;    // set false when a tier refresh fails

    private static final String CREDS_FILE = "brarotro_auth.properties";
    /**
     * Read once at class load; the brarotro.authUrl system property overrides the default.
     */
    private static final String WORKER_URL = System.getProperty("brarotro.authUrl", "https://auth.example");

    private static volatile String savedMcUsername = null;
    /**
     * Null until the first start, and set back to null by stopBackgroundService so a later start
     * builds a new one.
     */
    private static ScheduledExecutorService bgService = null;

    public static String  getSavedMcUsername() { return savedMcUsername; }
    public static String  getTier()            { return tier != null ? tier : "free"; }
    public static boolean isCachedValid()      { return cachedValid; }
    public static boolean isAuthenticated()    { return authenticated; }

    /**
     * Writes whatever tier is current, so callers set tier first; a failed write is only logged
     * and savedMcUsername still changes.
     */
    public static void saveToDisk(String mcUsername) {
        savedMcUsername = mcUsername;
        Properties p = new Properties();
        p.setProperty("mcUsername", mcUsername);
        p.setProperty("tier", tier != null ? tier : "free");
        try (Writer w = new OutputStreamWriter(
                new FileOutputStream(getCredsFile()), StandardCharsets.UTF_8)) {
            p.store(w, "BraroTro Auth");
        } catch (Exception e) {
            System.err.println("[AuthManager] saveToDisk error: " + e.getMessage());
        }
    }

    /**
     * Returns true only for a non-empty username, e.g. a file holding just tier=pro returns false
     * but still sets tier to "pro".
     */
    public static boolean loadFromDisk() {
        File f = getCredsFile();
        if (!f.exists()) return false;
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(
                new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (Exception e) { return false; }
        savedMcUsername = p.getProperty("mcUsername", null);
        tier = p.getProperty("tier", "free");
        return savedMcUsername != null && !savedMcUsername.isEmpty();
    }

    public static void clearCredentials() {
        savedMcUsername = null;
        authenticated   = false;
        // Resetting to true keeps a stale failed refresh from invalidating the next login at once.
        cachedValid     = true;
        tier            = "free";
        try { getCredsFile().delete(); } catch (Exception ignored) {}
    }

    /**
     * Falls back to a path relative to the working directory if the Minecraft instance or its game
     * directory cannot be reached.
     */
    private static File getCredsFile() {
        try {
            return new File(Minecraft.getInstance().gameDirectory, CREDS_FILE);
        } catch (Exception e) {
            return new File(CREDS_FILE);
        }
    }

    // Returns the server-side tier for the username, or null if it isn't bound
    // or the server couldn't be reached in three attempts.
    public static String checkRegisteredTier(String mcUsername) {
        for (int attempt = 1; attempt <= 3; attempt++) {
            try {
                String body = "{\"mcUsername\":" + jsonString(mcUsername) + "}";
                URL url = new URL(WORKER_URL + "/check");
                HttpURLConnection c = open(url, "POST");
                c.setConnectTimeout(12000);
                c.setReadTimeout(20000);
                write(c, body);
                // A non-200 status retries at once without the 1.5 s pause used after exceptions.
                if (c.getResponseCode() != 200) { c.disconnect(); continue; }
                String resp = readAll(c.getInputStream());
                // A 200 reply without the exact text "bound":true returns null straight away with
                // no retry.
                if (!resp.contains("\"bound\":true")) return null;
                String t = jsonField(resp, "tier");
                // A bound account with no or empty tier counts as "free".
                return (t != null && !t.isEmpty()) ? t : "free";
            } catch (Exception e) {
                System.err.println("[AuthManager] checkRegisteredTier attempt "
                                   + attempt + ": " + e.getMessage());
                // Three failing attempts therefore add about 4.5 s of pauses on top of the
                // timeouts.
                sleep(1500);
            }
        }
        return null;
    }

    public static void sendHeartbeat(String mcUsername) {
        try {
            String body = "{\"mcUsername\":" + jsonString(mcUsername) + "}";
            URL url = new URL(WORKER_URL + "/heartbeat");
            HttpURLConnection c = open(url, "POST");
            // Shorter 5 s timeouts than the tier check; every failure is dropped silently.
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            write(c, body);
            c.getResponseCode();  // fires the request; the response is ignored
            c.disconnect();
        } catch (Exception ignored) {}
    }

    // Sets session state only — does NOT clear the active Minecraft screen.
    // Callers that want to dismiss the token screen must do so explicitly
    // after this returns (e.g. inside their own execute block).
    public static void recoverSessionWithTier(String mcUsername, String tierValue) {
        // The tier is set before recoverSession so saveToDisk persists the new value.
        tier = tierValue != null ? tierValue : "free";
        recoverSession(mcUsername);
    }

    public static void recoverSession(String mcUsername) {
        savedMcUsername = mcUsername;
        authenticated   = true;
        saveToDisk(mcUsername);
        startBackgroundService();
    }

    public static void startBackgroundService() {
        // An existing live scheduler is kept, so repeated logins do not start duplicate
        // heartbeats.
        if (bgService != null && !bgService.isShutdown()) return;
        bgService = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "BraroTro-BgService");
            // A daemon thread does not keep the JVM alive when the game exits.
            t.setDaemon(true);
            return t;
        });
        // Heartbeat every 60s
        bgService.scheduleAtFixedRate(() -> {
            try {
                if (savedMcUsername != null) sendHeartbeat(savedMcUsername);
            } catch (Exception ignored) {}
        }, 0, 60, TimeUnit.SECONDS);

        // Re-fetch tier every 5 minutes and persist it; a failed check marks
        // the cached session invalid.
        bgService.scheduleAtFixedRate(() -> {
            if (savedMcUsername == null) return;
            try {
                String latestTier = checkRegisteredTier(savedMcUsername);
                // A null result covers both an unbound account and three failed attempts; either
                // marks the session invalid and leaves tier as it was.
                if (latestTier == null) {
                    cachedValid = false;
                } else {
                    tier = latestTier;
                    saveToDisk(savedMcUsername);
                }
            } catch (Exception e) {
                System.err.println("[AuthManager] tier refresh error: " + e.getMessage());
            }
        }, 5, 5, TimeUnit.MINUTES);
    }

    public static void stopBackgroundService() {
        // shutdownNow also interrupts a running task, for example one in the middle of a retry
        // pause.
        if (bgService != null) { bgService.shutdownNow(); bgService = null; }
    }

    private static HttpURLConnection open(URL url, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("User-Agent", "BraroTro/1.0");
        // Output must be enabled before write can obtain the request body stream.
        c.setDoOutput(true);
        return c;
    }

    private static void write(HttpURLConnection c, String body) throws IOException {
        // Closing the stream completes the request body before the response is read.
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Line breaks are dropped, which is harmless for the substring checks done on the result.
     */
    private static String readAll(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Only string values are found, with no space after the colon: for
     * {"bound":true,"tier":"pro"}, s points past the opening quote and e at the next quote, giving
     * "pro"; a missing closing quote makes e -1, and the substring exception returns null.
     */
    private static String jsonField(String json, String field) {
        try {
            String key = "\"" + field + "\":\"";
            int i = json.indexOf(key);
            if (i < 0) return null;
            int s = i + key.length();
            int e = json.indexOf('"', s);
            return json.substring(s, e);
        } catch (Exception e) { return null; }
    }

    private static String jsonString(String s) {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled; a"b becomes "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sleep(long ms) {
        // An interrupt ends the pause early and is swallowed, so the retry loop continues.
        try { Thread.sleep(ms); } catch (InterruptedException ignored) {}
    }
}

/*
 * Shows a blocking activation dialog in which the player picks a plan and, for the paid plans,
 * submits a key to a remote HTTP service. The screen runs in two phases sharing one window: phase
 * 1 draws three plan cards, and phase 2 draws a key field with Activate and Back buttons. Draw
 * code and click code each compute the same pixel rectangles, so the two must change together.
 * Network calls run on short-lived background threads and return to the client thread through
 * minecraft.execute, where the loading flag, status text and auth state are updated. Success hands
 * the username and tier to AuthManager and closes the screen.
 */
package com.brarotro.client.auth;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * TokenEntryScreen — shown when a player has no valid token.
 *
 * Phase 1 (Plan Selection):
 *   Free, Pro, Advanced cards
 *
 * Phase 2 (Key Entry):
 *   Enter XXXX-XXXX-XXXX key → calls Worker /activate → result handled
 */
public class TokenEntryScreen extends Screen {

    /**
     * The service base URL can be overridden with the brarotro.authUrl system property; each
     * request path is appended directly, so the value should carry no trailing slash.
     */
    private static final String WORKER_URL  = System.getProperty("brarotro.authUrl", "https://auth-worker.example");
    private static final String DISCORD_LINK = "https://discord.example/invite";

    /**
     * Colours are packed ARGB with a fully opaque alpha byte, as GuiGraphics.fill and drawString
     * expect.
     */
    private static final int C_BG      = 0xFF0B0B12;
    private static final int C_PANEL   = 0xFF13131E;
    private static final int C_BORDER  = 0xFF2A2A40;
    private static final int C_ACCENT  = 0xFF7B68EE;
    private static final int C_ACCENT2 = 0xFF5A50CC;
    private static final int C_GOLD    = 0xFFF59E0B;
    private static final int C_TEXT    = 0xFFE8E8F0;
    private static final int C_DIM     = 0xFFAAAAAC;
    private static final int C_RED     = 0xFFEF4444;
    private static final int C_GREEN   = 0xFF22C55E;

    /**
     * Fixed window size in GUI pixels; every layout offset below is relative to winX/winY and
     * assumes this size.
     */
    private static final int WIN_W = 480, WIN_H = 350;

    /** 1 = plan selection, 2 = key entry */
    private int phase = 1;
    /**
     * Set only by openKeyEntry; any value other than "advanced" renders the Pro styling in phase
     * 2.
     */
    private String selectedTier = null;

    /**
     * Recreated on every init, so typed text does not survive a resize.
     */
    private EditBox keyField;
    private String statusMsg = "";
    private int statusColor = C_DIM;
    /**
     * True while a request thread is in flight; it blocks card clicks, Activate, Back and repeat
     * submissions, and it is cleared only on the client thread.
     */
    private boolean loading = false;

    /**
     * Top-left corner of the centred window, recomputed in init so it tracks the current screen
     * size.
     */
    private int winX, winY;

    public TokenEntryScreen() {
        super(Component.literal("Miles AI - Activate"));
    }

    @Override
    protected void init() {
        // Integer centring: a 854x480 screen gives winX = (854-480)/2 = 187 and winY = (480-350)/2
        // = 65.
        winX = (width  - WIN_W) / 2;
        winY = (height - WIN_H) / 2;

        // Placed inside the manually drawn panel at y+198..228, which is why its own border is
        // disabled.
        keyField = new EditBox(font,
                winX + 30, winY + 205, 420, 20,
                Component.literal("Activation Key"));
        keyField.setMaxLength(64);
        keyField.setBordered(false);
        keyField.setVisible(true);
        // addWidget registers it for input only, not as a renderable, so super.render never draws
        // it; drawKeyPhase draws it explicitly, which keeps it hidden in phase 1.
        addWidget(keyField);

        // Always start at plan selection
        phase     = 1;
        statusMsg = "";
        loading   = false;
    }

    /**
     * Returning false keeps a singleplayer world ticking behind the dialog.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Translucent black over the whole screen, then the opaque window and a 2-pixel accent
        // strip along its top edge.
        g.fill(0, 0, width, height, 0xCC000000);
        g.fill(winX, winY, winX + WIN_W, winY + WIN_H, C_BG);
        g.fill(winX, winY, winX + WIN_W, winY + 2, C_ACCENT);

        if (phase == 1) drawPlanPhase(g, mx, my);
        else            drawKeyPhase(g, mx, my);

        // Runs after the custom drawing so any registered renderables appear on top.
        super.render(g, mx, my, pt);
    }

    // ── Phase 1: Plan selection ───────────────────────────────────────────────

    private void drawPlanPhase(GuiGraphics g, int mx, int my) {
        centeredStr(g, "\u2605  Welcome to Miles AI", winY + 16, C_ACCENT);
        centeredStr(g, "Choose a plan to get started", winY + 28, C_DIM);

        // Cards sit at winY+52, +122 and +192, each 62 tall with an 8-pixel gap; mouseClicked
        // repeats these offsets exactly.
        int fy = winY + 52;
        boolean hovFree = inCard(mx, my, fy);
        drawCard(g, winX+18, fy, WIN_W-36, 62,
                hovFree ? C_ACCENT : C_PANEL, C_BORDER,
                "\u25cf  Free", 0xFFFFFFFF,
                "20 responses / 5 hrs  \u00b7  Community AI  \u00b7  No cost", C_DIM,
                loading ? "Please wait..." : "Select Free",
                C_ACCENT);

        int py = fy + 70;
        boolean hovPro = inCard(mx, my, py);
        drawCard(g, winX+18, py, WIN_W-36, 62,
                hovPro ? C_ACCENT2 : C_PANEL, C_BORDER,
                "\u2605  Pro  \u2014  $10/month", C_ACCENT,
                "80 responses / 5 hrs  \u00b7  Smarter 70B AI  \u00b7  Encrypted  \u00b7  Analyzer", C_DIM,
                "Enter Pro Key", C_ACCENT);

        int ay = py + 70;
        boolean hovAdv = inCard(mx, my, ay);
        drawCard(g, winX+18, ay, WIN_W-36, 62,
                hovAdv ? 0xFF8B6914 : C_PANEL, C_BORDER,
                "\u26a1  Advanced  \u2014  $100/month", C_GOLD,
                "Unlimited responses  \u00b7  Smartest AI  \u00b7  Max context  \u00b7  All Pro features", C_DIM,
                "Enter Advanced Key", C_GOLD);

        if (!statusMsg.isEmpty())
            centeredStr(g, statusMsg, winY + WIN_H - 14, statusColor);
    }

    /**
     * Fills the card, draws one-pixel top and bottom borders, word-wraps the description on the
     * left and right-aligns a button label.
     */
    private void drawCard(GuiGraphics g, int x, int y, int w, int h,
                          int bg, int border,
                          String name, int nameCol,
                          String desc, int descCol,
                          String btnLabel, int btnCol) {
        g.fill(x, y, x+w, y+h, bg);
        g.fill(x, y,       x+w, y+1,   border);
        g.fill(x, y+h-1,   x+w, y+h,   border);
        g.drawString(font, name, x+10, y+10, nameCol);
        // The 90 pixels reserved on the right keep wrapped text clear of the button; with w = 444
        // the text may be 354 pixels wide.
        int maxDescW = w - 90;
        String[] words = desc.split(" ");
        StringBuilder line = new StringBuilder();
        int lineY = y + 22;
        for (String word : words) {
            String test = line.length() == 0 ? word : line + " " + word;
            // A line is flushed only when it already holds a word, so a single word wider than the
            // limit still occupies its own line instead of looping.
            if (font.width(test) > maxDescW && line.length() > 0) {
                g.drawString(font, line.toString(), x+10, lineY, descCol);
                lineY += 10;
                line = new StringBuilder(word);
            } else {
                if (line.length() > 0) line.append(" ");
                line.append(word);
            }
        }
        // Emits the last partial line, which the loop never flushes.
        if (line.length() > 0)
            g.drawString(font, line.toString(), x+10, lineY, descCol);
        // Button is 9 pixels of padding either side of the label, anchored 10 pixels from the
        // card's right edge.
        int bw = font.width(btnLabel) + 18;
        int bx = x + w - bw - 10;
        // Vertically centres a 16-pixel button: (62-16)/2 = 23 pixels below the card top.
        int by = y + (h - 16) / 2;
        g.fill(bx, by, bx+bw, by+16, btnCol);
        g.drawString(font, btnLabel, bx + (bw-font.width(btnLabel))/2, by+4, 0xFFFFFFFF);
    }

    // ── Phase 2: Key entry ────────────────────────────────────────────────────

    private void drawKeyPhase(GuiGraphics g, int mx, int my) {
        // Both the tier label and the accent colour derive from this one comparison.
        boolean isAdv  = "advanced".equals(selectedTier);
        int tcol       = isAdv ? C_GOLD : C_ACCENT;
        String tLabel  = isAdv ? "Advanced" : "Pro";

        g.drawString(font, "\u2605  Activate " + tLabel, winX+20, winY+16, tcol);
        g.drawString(font, "Enter your activation key below:", winX+20, winY+40, C_TEXT);

        String[] benefits = isAdv
                ? new String[]{
                        "\u2022 Unlimited responses \u2014 no cap ever",
                        "\u2022 Smartest AI + maximum context window",
                        "\u2022 All Pro features included",
                        "\u2022 Priority support"
                  }
                : new String[]{
                        "\u2022 80 responses per 5 hours",
                        "\u2022 Smarter 70B AI (8x more capable than free)",
                        "\u2022 End-to-end encrypted chats",
                        "\u2022 In-game analyzer tool"
                  };
        g.drawString(font, tLabel + " benefits:", winX+20, winY+60, tcol);
        for (int i = 0; i < benefits.length; i++)
            g.drawString(font, benefits[i], winX+26, winY+72 + i*11, C_DIM);

        // Key input field box
        g.fill(winX+28, winY+198, winX+WIN_W-28, winY+228, C_PANEL);
        g.fill(winX+28, winY+198, winX+WIN_W-28, winY+199, tcol);
        // Partial tick is passed as 0 because the field has no animation that depends on it.
        keyField.render(g, mx, my, 0);
        // Placeholder is drawn only while the field is empty, at nearly the same spot as the field
        // text, with alpha 0x44.
        if (keyField.getValue().isEmpty())
            g.drawString(font, "XXXX-XXXX-XXXX", winX+34, winY+204, 0x44FFFFFF);

        // Discord prompt
        g.drawString(font, "Don't have " + tLabel + "? Purchase on Discord:", winX+20, winY+238, C_DIM);
        // The hover box spans the link's measured text width and a 10-pixel line height, matching
        // the hit test in mouseClicked.
        boolean hovDisc = mx >= winX+20 && mx <= winX+20 + font.width(DISCORD_LINK)
                       && my >= winY+249 && my <= winY+259;
        g.drawString(font, DISCORD_LINK, winX+20, winY+249, hovDisc ? 0xFF93C5FD : C_ACCENT);

        // Activate button
        int abx = winX + WIN_W/2 - 58;
        boolean hovAct = mx >= abx && mx <= abx+116 && my >= winY+268 && my <= winY+284;
        // Colour priority: greyed while loading, tier colour on hover, otherwise a darker tier
        // shade.
        g.fill(abx, winY+268, abx+116, winY+284,
                loading ? C_BORDER : hovAct ? tcol : isAdv ? 0xFFB8860B : C_ACCENT2);
        String actLabel = loading ? "Validating..." : "Activate";
        g.drawString(font, actLabel, abx + (116-font.width(actLabel))/2, winY+272, 0xFFFFFFFF);

        // Back button
        int bbx = winX + 20;
        // Back button is 52x16 at the left, sharing the Activate button's row.
        boolean hovBack = mx >= bbx && mx <= bbx+52 && my >= winY+268 && my <= winY+284;
        g.fill(bbx, winY+268, bbx+52, winY+284, hovBack ? 0xFF3A3A50 : C_PANEL);
        g.drawString(font, "\u2190 Back", bbx+6, winY+272, C_DIM);

        if (!statusMsg.isEmpty())
            centeredStr(g, statusMsg, winY + WIN_H - 14, statusColor);
    }

    // ── Input handling ────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx_, double my_, int btn) {
        // Truncates the fractional GUI coordinates so they can be compared with the integer layout
        // rectangles.
        int mx = (int) mx_;
        int my = (int) my_;

        // In phase 1 clicks are ignored while a free registration is running; cards are tested top
        // to bottom and the first hit wins.
        if (phase == 1 && !loading) {
            int fy = winY + 52;
            if (inCard(mx, my, fy)) { handleFree(); return true; }
            int py = fy + 70;
            if (inCard(mx, my, py)) { openKeyEntry("pro"); return true; }
            int ay = py + 70;
            if (inCard(mx, my, ay)) { openKeyEntry("advanced"); return true; }

        } else if (phase == 2) {
            // Forwarded first so clicking the field focuses it and clicking elsewhere unfocuses
            // it, regardless of what else the click hits.
            keyField.mouseClicked(mx_, my_, btn);

            // Discord link
            if (mx >= winX+20 && mx <= winX+20 + font.width(DISCORD_LINK)
                    && my >= winY+249 && my <= winY+259) {
                openUrl(DISCORD_LINK);
                return true;
            }
            // Activate
            int abx = winX + WIN_W/2 - 58;
            // Rectangle must match drawKeyPhase's Activate button (116x16 centred at winY+268).
            if (!loading && mx >= abx && mx <= abx+116 && my >= winY+268 && my <= winY+284) {
                doActivate();
                return true;
            }
            // Back
            int bbx = winX + 20;
            if (!loading && mx >= bbx && mx <= bbx+52 && my >= winY+268 && my <= winY+284) {
                // Returns to plan selection but keeps selectedTier, which is overwritten on the
                // next card click.
                phase      = 1;
                statusMsg  = "";
                keyField.setValue("");
                return true;
            }
        }
        return super.mouseClicked(mx_, my_, btn);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Swallowing Escape means the dialog can only close through a successful registration or
        // activation.
        if (keyCode == 256) return true; // lock ESC
        if (phase == 2) {
            if (keyField.keyPressed(keyCode, scanCode, modifiers)) return true;
            // 257 and 335 are the GLFW codes for Enter and keypad Enter; they run only after the
            // field declines the key.
            if (keyCode == 257 || keyCode == 335) { doActivate(); return true; }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Left empty so no default background is drawn.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean charTyped(char c, int mod) {
        // Typed characters reach the field only in phase 2, so text cannot build up unseen during
        // plan selection.
        if (phase == 2) return keyField.charTyped(c, mod);
        return super.charTyped(c, mod);
    }

    // ── Free registration ─────────────────────────────────────────────────────

    private void handleFree() {
        // Guards repeat calls; mouseClicked already checks loading, so this covers any other
        // caller.
        if (loading) return;
        // Read on the client thread before the worker starts, so the worker never touches the
        // client's user object.
        String mcUser = getMcUsername();
        loading   = true;
        statusMsg = "Registering Free tier...";
        statusColor = C_DIM;
        // The blocking HTTP retries run off the render thread; the whole call can take several
        // attempts plus 2-second pauses.
        new Thread(() -> {
            boolean ok = post("/register-free", "{\"mcUsername\":" + jsonString(mcUser) + "}");
            // Results are applied inside execute so screen fields and AuthManager are changed only
            // on the client thread.
            minecraft.execute(() -> {
                loading = false;
                if (ok) {
                    AuthManager.recoverSessionWithTier(mcUser, "free");
                    // Passing null closes the screen and returns to the game.
                    minecraft.setScreen(null);
                } else {
                    statusMsg   = "Could not register. Check your connection.";
                    statusColor = C_RED;
                }
            });
        }, "BraroTro-FreeReg").start();
    }

    // ── Key entry ─────────────────────────────────────────────────────────────

    private void openKeyEntry(String tier) {
        // Switching phase also clears any old status and text and focuses the field so typing
        // starts at once.
        selectedTier = tier;
        phase        = 2;
        statusMsg    = "";
        keyField.setValue("");
        keyField.setFocused(true);
    }

    private void doActivate() {
        if (loading) return;
        // Example: " abcd-1234-wxyz__ " trims, uppercases and drops the underscores to
        // "ABCD-1234-WXYZ".
        String rawKey = keyField.getValue().trim();
        // Normalise: uppercase, strip trailing underscores
        String key = rawKey.toUpperCase().replaceAll("_+$", "");
        String mcUser = getMcUsername();

        if (key.isEmpty()) {
            statusMsg = "Please enter a key."; statusColor = C_RED; return;
        }
        // Exactly three groups of four uppercase letters or digits joined by hyphens, 14
        // characters in all; lowercase input was already uppercased.
        if (!key.matches("[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}")) {
            statusMsg = "Invalid key format. Expected: XXXX-XXXX-XXXX";
            statusColor = C_RED; return;
        }

        // Set before the thread starts so a second Enter press hits the guard in doActivate.
        loading   = true;
        statusMsg = "Validating key...";
        statusColor = C_DIM;
        new Thread(() -> {
            String response = postWithBody("/activate",
                    "{\"token\":" + jsonString(key) + ",\"mcUsername\":" + jsonString(mcUser) + "}");
            // A null response means every attempt failed without any body, not that the server
            // rejected the key.
            minecraft.execute(() -> {
                loading = false;
                if (response == null) {
                    statusMsg = "No response from server. Check your connection.";
                    statusColor = C_RED; return;
                }
                // The response is read as a JSON object with a boolean "ok", a string "tier" on
                // success and an optional string "msg" on failure.
                boolean ok = jsonBoolean(response, "ok");
                if (ok) {
                    String serverTier = jsonField(response, "tier");
                    statusMsg   = "\u2713 Registration successful!";
                    statusColor = C_GREEN;
                    // The 800 ms pause on a separate thread keeps the green message visible for a
                    // moment before the screen closes, without blocking rendering.
                    new Thread(() -> {
                        try { Thread.sleep(800); } catch (InterruptedException ignored) {}
                        minecraft.execute(() -> {
                            AuthManager.recoverSessionWithTier(mcUser, serverTier);
                            // Only a tier other than "free" is persisted; a missing tier field
                            // yields null, which also counts as not free.
                            if (!"free".equals(serverTier)) AuthManager.saveToDisk(mcUser);
                            minecraft.setScreen(null);
                        });
                    }).start();
                } else {
                    // The server's own message is shown when present; otherwise a generic
                    // rejection text is used.
                    String msg = jsonField(response, "msg");
                    statusMsg   = (msg != null && !msg.isEmpty()) ? msg : "Invalid or already-used key.";
                    statusColor = C_RED;
                }
            });
        }, "BraroTro-Activate").start();
    }

    // ── HTTP helpers ──────────────────────────────────────────────────────────

    private String postWithBody(String path, String body) {
        // Up to three attempts, each with 15 s connect and 40 s read timeouts, and a 2-second
        // sleep after any attempt that returns nothing.
        for (int i = 1; i <= 3; i++) {
            try {
                URL url = new URL(WORKER_URL + path);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/json");
                c.setRequestProperty("User-Agent", "BraroTro/1.0");
                c.setDoOutput(true); c.setConnectTimeout(15000); c.setReadTimeout(40000);
                try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
                int code = c.getResponseCode();
                // Non-2xx responses still return their error body, so a rejected key reaches the
                // caller as text rather than null.
                InputStream is = (code >= 200 && code < 300) ? c.getInputStream() : c.getErrorStream();
                if (is != null) {
                    String resp = readAll(is);
                    System.err.println("[TokenEntryScreen] HTTP " + code + ": " + resp);
                    return resp;
                }
            } catch (Exception e) { System.err.println("[TokenEntryScreen] attempt " + i + ": " + e.getMessage()); }
            // Reached only when no body was returned: an exception, or a null error stream.
            try { Thread.sleep(2000); } catch (InterruptedException ignored) {}
        }
        return null;
    }

    private boolean post(String path, String body) {
        for (int i = 1; i <= 3; i++) {
            try {
                URL url = new URL(WORKER_URL + path);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/json");
                c.setRequestProperty("User-Agent", "BraroTro/1.0");
                c.setDoOutput(true); c.setConnectTimeout(15000); c.setReadTimeout(40000);
                try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
                int code = c.getResponseCode();
                // Only the status code matters here, so the connection is released before the code
                // is checked.
                c.disconnect();
                // Strictly 200 counts as success; any other status falls through to a retry and
                // then false.
                if (code == 200) return true;
            } catch (Exception e) { System.err.println("[TokenEntryScreen] attempt " + i + ": " + e.getMessage()); }
            try { Thread.sleep(2000); } catch (InterruptedException ignored) {}
        }
        return false;
    }

    private String readAll(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(is, StandardCharsets.UTF_8))) {
            // Lines are joined without separators, which is harmless for the single-object JSON
            // read here.
            String line; while ((line = br.readLine()) != null) sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Finds the first occurrence of "field": as raw text, so whitespace before the colon or a
     * matching key nested elsewhere changes the result.
     */
    private boolean jsonBoolean(String json, String field) {
        try {
            String key = "\"" + field + "\":";
            int i = json.indexOf(key);
            if (i < 0) return false;
            int s = i + key.length();
            while (s < json.length() && Character.isWhitespace(json.charAt(s))) s++;
            // Example: {"ok": true} skips the space after the colon and matches "true"; a missing
            // key or any other value gives false.
            return json.startsWith("true", s);
        } catch (Exception e) { return false; }
    }

    private String jsonField(String json, String field) {
        try {
            // Requires the string value to follow the colon directly, as in "tier":"pro".
            String key = "\"" + field + "\":\"";
            int i = json.indexOf(key);
            if (i < 0) return null;
            int s = i + key.length();
            // The value ends at the next double quote; if none exists, substring throws and the
            // catch returns null.
            int e = json.indexOf('"', s);
            return json.substring(s, e);
        } catch (Exception e) { return null; }
    }

    // ── Utils ─────────────────────────────────────────────────────────────────

    private boolean inCard(int mx, int my, int cardY) {
        // Inclusive bounds cover 63 rows, one pixel past the card's drawn bottom; both hover
        // drawing and click handling use this test.
        return mx >= winX+18 && mx <= winX+WIN_W-18 && my >= cardY && my <= cardY+62;
    }

    private String getMcUsername() {
        // Falls back to "Player" when there is no user or reading it fails, so requests always
        // carry a username.
        try { return minecraft.getUser() == null ? "Player" : minecraft.getUser().getName(); }
        catch (Exception e) { return "Player"; }
    }

    private void centeredStr(GuiGraphics g, String s, int y, int col) {
        g.drawCenteredString(font, s, winX + WIN_W/2, y, col);
    }

    private static String jsonString(String s) {
        // Backslashes are escaped before quotes; reversing the order would double-escape the
        // backslash added for each quote, e.g. a"b must become "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void openUrl(String url) {
        // Desktop browsing can be unsupported or headless; the failure is only logged and the
        // click still counts as handled.
        try { Desktop.getDesktop().browse(new URI(url)); }
        catch (Exception e) { System.err.println("[TokenEntryScreen] openUrl: " + e.getMessage()); }
    }
}

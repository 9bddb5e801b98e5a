/*
 * Shows periodic gameplay tips in an animated bubble beside an icon, fetched from a remote HTTP
 * service. tick advances a four-phase state machine by wall-clock time. When idle, with more than
 * 45 s since the last request and none in flight, tick starts a background fetch. The worker
 * thread posts game context, player name and tier as JSON, pulls out the "tip" field, and queues
 * showTip onto the client thread with mc.execute, which restarts the phase at ENTERING. render
 * reads the same static phase, start time and text each frame and draws the bubble scaled by an
 * eased progress value.
 */
package com.brarotro.client.gui;

import com.brarotro.client.auth.AuthManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

public class AutoTipEngine {

    /**
     * Measured from when a fetch starts, so an empty or failed fetch still waits the full
     * interval.
     */
    private static final long TIP_INTERVAL_MS = 45000;
    /**
     * A tip stays fully open this long; with the two 350 ms animations it is on screen about 6.7
     * s.
     */
    private static final long TIP_VISIBLE_MS  = 6000;
    private static final long TIP_ANIM_MS     = 350;
    /**
     * tipsAccumulated wraps to 0 at this count, and the bubble shows its warning while the counter
     * is at 19.
     */
    private static final int  TIPS_PER_CHARGE = 20;

    /**
     * Read once, when the class loads, from the brarotro.tipsUrl system property, with a default
     * otherwise.
     */
    private static final String WORKER_URL =
        System.getProperty("brarotro.tipsUrl", "https://tips-worker.example/");
    /**
     * Sent as the X-Client-Token header on every tip request.
     */
    private static final String CLIENT_TOKEN = "YOUR_CLIENT_TOKEN";

    /**
     * The phases run ENTERING, VISIBLE, LEAVING, IDLE under tick, and only showTip moves the state
     * back to ENTERING.
     */
    private enum Phase { IDLE, ENTERING, VISIBLE, LEAVING }

    private static Phase  phase           = Phase.IDLE;
    private static String tipText         = "";
    /**
     * Wall-clock start of the current phase; both tick and render measure elapsed time from it.
     */
    private static long   phaseStartMs    = 0;
    private static int    tipsAccumulated = 0;
    /**
     * Starts at 0, so the first fetch fires on the first idle tick in a world, because now minus 0
     * exceeds 45000.
     */
    private static long   lastTipFetchMs  = 0;
    /**
     * Set before the worker starts and cleared in its finally block, so tick never launches a
     * second request while one is pending.
     */
    private static final AtomicBoolean fetching = new AtomicBoolean(false);

    public static void tick(Minecraft mc) {
        if (!AuthManager.authenticated) return;
        if (mc.player == null || mc.level == null) return;
        long now = System.currentTimeMillis();
        switch (phase) {
            // Each transition resets phaseStartMs, so the next phase is timed from this tick.
            case ENTERING -> { if (now - phaseStartMs >= TIP_ANIM_MS) { phase = Phase.VISIBLE; phaseStartMs = now; } }
            case VISIBLE  -> { if (now - phaseStartMs >= TIP_VISIBLE_MS) { phase = Phase.LEAVING; phaseStartMs = now; } }
            case LEAVING  -> { if (now - phaseStartMs >= TIP_ANIM_MS) phase = Phase.IDLE; }
            default -> {}
        }
        // Fires on every tick of ENTERING, VISIBLE and LEAVING, not only while the tip is fully
        // open.
        if (phase != Phase.IDLE) LogoEmotionController.notifyTipVisible();
        if (phase == Phase.IDLE && now - lastTipFetchMs > TIP_INTERVAL_MS && !fetching.get()) {
            // Built on the tick thread and captured by the worker, so the background thread does
            // not read game state for it.
            String ctx = MilesGUI.buildGameContext();
            fetchTipAsync(ctx, now);
        }
    }

    private static final int BUB_PAD = 7;
    private static final int MAX_W   = 180;

    public static void render(GuiGraphics g, int iconCX, int iconCY) {
        if (phase == Phase.IDLE || tipText.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.font == null) return;

        long now = System.currentTimeMillis();
        long elapsed = now - phaseStartMs;

        // t is linear progress, rising 0 to 1 while entering and falling 1 to 0 while leaving.
        float t = switch (phase) {
            case ENTERING -> Math.min(1f, (float) elapsed / TIP_ANIM_MS);
            case LEAVING  -> 1f - Math.min(1f, (float) elapsed / TIP_ANIM_MS);
            default       -> 1f;
        };
        // The easing overshoots, so linear 0.8 gives about 1.046 and the bubble briefly exceeds
        // full size before settling.
        t = easeOutBack(t);
        if (t < 0.01f) return;

        // Bubble grows from bot icon position — we scale dimensions by t
        List<String> lines = wrapText(mc.font, tipText, MAX_W - BUB_PAD * 2);
        int lineH    = 10;
        int bubbleW  = MAX_W;
        // Height counts every wrapped line, but at most 3 are drawn below. With 3 lines the height
        // is 3·10 + 14 = 44, and one line more while the counter warning shows.
        boolean warn = tipsAccumulated == TIPS_PER_CHARGE - 1;
        int bubbleH  = lines.size() * lineH + BUB_PAD * 2 + (warn ? lineH : 0);

        // Full destination position
        int ICON_R   = 11;
        // The final left edge sits 17 px right of the icon centre (radius 11 plus a 6 px gap), and
        // the bubble is centred vertically on the icon.
        int bx       = iconCX + ICON_R + 6;
        int by       = iconCY - bubbleH / 2;

        // Interpolate: start AT the icon, expand to full size
        float pivotX = iconCX + ICON_R;
        float pivotY = iconCY;
        // At t = 0 the box collapses onto the icon's right edge, and at t = 1 it reaches bx, by.
        int drawX = (int)(pivotX + (bx - pivotX) * t);
        int drawY = (int)(pivotY + (by - pivotY) * t);
        int drawW = (int)(bubbleW * t);
        int drawH = (int)(bubbleH * t);
        // Below these sizes the 2 px borders and padding would not fit inside the box.
        if (drawW < 6 || drawH < 4) return;

        // Keep on screen
        int sw = mc.getWindow().getGuiScaledWidth();
        // Only the right edge is clamped, by shifting the bubble left to leave a 4 px margin.
        if (drawX + drawW > sw - 4) drawX = sw - drawW - 4;

        // Squaring lowers opacity during growth, e.g. t = 0.5 gives alpha 0.25.
        float alpha = t * t; // fade faster than size
        int bgColor     = MilesGUI.applyAlpha(0xFF0D0D1E, alpha * 0.88f);
        int borderTop   = MilesGUI.applyAlpha(0xFF9D8FFF, alpha);
        int borderSide  = MilesGUI.applyAlpha(0x609D8FFF, alpha);   // left edge: faint violet
        int connectorC  = MilesGUI.applyAlpha(0xFF9D8FFF, alpha * 0.6f);

        // Bubble body
        g.fill(drawX, drawY, drawX + drawW, drawY + drawH, bgColor);
        // 2px top border
        g.fill(drawX, drawY, drawX + drawW, drawY + 2, borderTop);
        // 2px left border
        g.fill(drawX, drawY + 2, drawX + 2, drawY + drawH, borderSide);
        // 1px bottom — softer
        g.fill(drawX + 2, drawY + drawH - 1, drawX + drawW, drawY + drawH, MilesGUI.applyAlpha(0x20FFFFFF, alpha));
        // top inner glow — faint white line
        g.fill(drawX + 2, drawY + 2, drawX + drawW - 2, drawY + 3, MilesGUI.applyAlpha(0x14FFFFFF, alpha));

        // Connector line — sharp 2px bridge to bot
        int connX = iconCX + ICON_R;
        // The two 1 px fills form a 2 px line from the icon edge to the bubble's current left
        // edge.
        g.fill(connX, iconCY - 1, drawX, iconCY,     connectorC);
        g.fill(connX, iconCY,     drawX, iconCY + 1, connectorC);

        // Text — only after bubble is mostly open
        if (t > 0.45f) {
            // Text fades in over the last 55 % of progress, e.g. t = 0.725 gives textA 0.5.
            float textA = Math.max(0f, (t - 0.45f) / 0.55f);
            int textC   = MilesGUI.applyAlpha(0xFFF2F2FF, textA);
            int labelC  = MilesGUI.applyAlpha(0xFF9D8FFF, textA * 0.85f);

            g.drawString(mc.font, "💡 Tip", drawX + BUB_PAD, drawY + 3, MilesGUI.applyAlpha(0xFFFBBF24, textA), false);
            // Body lines start below the 11 px label row.
            int textY = drawY + 3 + 11;
            for (int i = 0; i < lines.size() && i < 3; i++)
                g.drawString(mc.font, lines.get(i), drawX + BUB_PAD, textY + i * lineH, textC, false);

            // Counter warning
            if (warn && t > 0.7f) {
                int warnC = MilesGUI.applyAlpha(0xFFFBBF24, textA * 0.7f);
                // Drawn 9 px above the bottom, inside the extra row that bubbleH reserves when
                // warn is true.
                g.drawString(mc.font, "Next tip uses 1 msg", drawX + BUB_PAD, drawY + drawH - 9, warnC, false);
            }
        }
    }

    private static void fetchTipAsync(String gameContext, long now) {
        // Both are set before the thread starts, so the very next tick already sees a request in
        // progress.
        lastTipFetchMs = now;
        fetching.set(true);
        String player = getPlayerName();
        String tier   = AuthManager.getTier();

        new Thread(() -> {
            try {
                String tip = callTipWorker(gameContext, player, tier);
                // A null or empty tip, from a non-200 reply or a missing key, shows nothing and
                // waits for the next interval.
                if (tip != null && !tip.isEmpty()) {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc != null) mc.execute(() -> showTip(tip, mc));
                }
            } catch (Exception e) {
                System.err.println("[AutoTipEngine] fetch error: " + e.getMessage());
            } finally {
                // Cleared on success, on empty results and on exceptions alike.
                fetching.set(false);
            }
        }, "MilesTip-Thread").start();
    }

    private static String callTipWorker(String ctx, String player, String tier) throws Exception {
        // Built by hand, with each value escaped through jsonString.
        String body = "{\"action\":\"tip\""
                + ",\"gameContext\":" + jsonString(ctx)
                + ",\"username\":" + jsonString(player)
                + ",\"tier\":" + jsonString(tier) + "}";

        java.net.URL url = java.net.URI.create(WORKER_URL).toURL();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Client-Token", CLIENT_TOKEN);
        c.setRequestProperty("User-Agent", "Mozilla/5.0");
        c.setDoOutput(true);
        // Connect and read waits are capped at 8 s and 12 s.
        c.setConnectTimeout(8000);
        c.setReadTimeout(12000);
        try (java.io.OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // Any non-200 status closes the connection and yields null, so no tip is shown and no
        // usage is deducted.
        if (code != 200) { c.disconnect(); return null; }
        String json = readAll(c.getInputStream());
        String tip = extractJsonString(json, "tip");
        // Only the exact text "charged":true, with no space after the colon, counts.
        boolean charged = json.contains("\"charged\":true");
        if (charged) {
            Minecraft mc = Minecraft.getInstance();
            // Posted to the client thread and floored at zero; it is queued before showTip, which
            // is queued after this method returns.
            if (mc != null) mc.execute(() -> { if (MilesGUI.usageLeft > 0) MilesGUI.usageLeft--; });
        }
        return tip;
    }

    /**
     * Runs on the client thread and restarts the animation even if a tip is already showing,
     * replacing its text.
     */
    private static void showTip(String tip, Minecraft mc) {
        tipText = tip;
        phase = Phase.ENTERING;
        phaseStartMs = System.currentTimeMillis();
        tipsAccumulated++;
        // After the 20th tip the counter returns to 0, so the warning appears on the 19th tip of
        // each cycle of 20.
        if (tipsAccumulated >= TIPS_PER_CHARGE) tipsAccumulated = 0;
        // Any failure to play the sound is swallowed, so the tip still appears.
        try {
            mc.getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING.value(), 1.8f, 0.35f)
            );
        } catch (Exception ignored) {}
    }

    /** Shows the given tip right away. */
    public static void forceShowTip(String tip) {
        // Goes through the same queued showTip path, so it counts toward tipsAccumulated but
        // leaves the fetch timer unchanged.
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.execute(() -> showTip(tip, mc));
    }

    private static List<String> wrapText(net.minecraft.client.gui.Font font, String text, int maxW) {
        List<String> result = new ArrayList<>();
        if (text == null || text.isEmpty()) return result;
        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            String test = line.length() == 0 ? word : line + " " + word;
            // Greedy wrap on single spaces: a word that alone is wider than maxW gets a line to
            // itself and is not split.
            if (font.width(test) > maxW && line.length() > 0) {
                result.add(line.toString());
                line = new StringBuilder(word);
            } else {
                if (line.length() > 0) line.append(" ");
                line.append(word);
            }
        }
        if (line.length() > 0) result.add(line.toString());
        return result;
    }

    private static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1;
        float s = t - 1;
        // With s = t − 1, this gives 1 + 2.70158·s³ + 1.70158·s²: t = 0 gives 0, t = 1 gives 1,
        // and values in between can exceed 1.
        return 1 + c3 * s * s * s + c1 * s * s;
    }

    private static String getPlayerName() {
        try {
            Minecraft mc = Minecraft.getInstance();
            // "unknown" is sent as the username when no player exists or the lookup throws.
            if (mc == null || mc.player == null) return "unknown";
            return mc.player.getGameProfile().getName();
        } catch (Exception e) { return "unknown"; }
    }

    private static String jsonString(String s) {
        if (s == null) return "\"\"";
        // Backslashes are escaped first so the backslashes added by the later replacements are not
        // doubled.
        return "\"" + s
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
            + "\"";
    }

    private static String extractJsonString(String json, String key) {
        try {
            // Takes the first place the quoted key appears in the text.
            int idx = json.indexOf("\"" + key + "\"");
            if (idx == -1) return null;
            int col = json.indexOf(':', idx);
            if (col == -1) return null;
            int s = col + 1;
            while (s < json.length() && Character.isWhitespace(json.charAt(s))) s++;
            // A value that is not a string, such as null or a number, yields null.
            if (s >= json.length() || json.charAt(s) != '"') return null;
            s++;
            StringBuilder r = new StringBuilder();
            for (int i = s; i < json.length(); i++) {
                char ch = json.charAt(i);
                if (ch == '\\' && i + 1 < json.length()) {
                    char n = json.charAt(++i);
                    switch (n) {
                        case '"'  -> r.append('"');
                        case '\\' -> r.append('\\');
                        case 'n'  -> r.append('\n');
                        // Other escapes keep only the character after the backslash, so \t becomes
                        // t.
                        default   -> r.append(n);
                    }
                } else if (ch == '"') break;
                else r.append(ch);
            }
            // Trimmed, so surrounding whitespace in the tip is dropped.
            return r.toString().trim();
        } catch (Exception e) { return null; }
    }

    private static String readAll(java.io.InputStream is) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        try (java.io.BufferedReader br = new java.io.BufferedReader(
                new java.io.InputStreamReader(is, java.nio.charset.StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) sb.append(line);
        }
        return sb.toString();
    }
}

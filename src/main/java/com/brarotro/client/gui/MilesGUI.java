/*
 * Draws a slide-in chat sidebar over the Minecraft screen and sends the player's questions, with a
 * plain-text snapshot of the current game state, to a remote chat service over HTTP. The class
 * works both as an interactive Screen and, through renderOverlay, as a static HUD painter, and
 * both paths end in drawSidebar. drawSidebar reads shared static state: the message history, the
 * thinking flag, the usage counters, and the scroll and slide values. Replies (askAI and
 * callWorker) and quota checks (pollUsageStatic) run on background threads and pass the fields
 * they display back through Minecraft.execute. Request bodies are assembled by hand with
 * jsonString, and responses are read with small string-scanning helpers instead of a JSON library.
 */
package com.brarotro.client.gui;

import com.brarotro.client.BraroTroClient;
import com.brarotro.client.auth.AuthManager;
import com.brarotro.client.auth.TokenEntryScreen;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.scores.Objective;

// ══════════════════════════════════════════════════════════════════════════════
//  MilesGUI — chat sidebar for the Miles AI assistant
// ══════════════════════════════════════════════════════════════════════════════


public class MilesGUI extends Screen {

    /**
     * Sidebar width in pixels. getAnimX slides the panel between -SW (hidden off the left edge)
     * and 0, and all horizontal layout is worked out as offsets from that x within this width.
     */
    public static final int SW      = 275;
    /**
     * Header height. The usage bar is drawn at HDR_H+3, and the chat area starts at HDR_H+USE_H+4,
     * which is 66 with these values.
     */
    static final        int HDR_H   = 46;
    /**
     * Vertical room reserved for the usage bar between the header and the chat area.
     */
    private static final int USE_H  = 16;
    /**
     * Height of the input bar at the bottom of the panel. In interactive mode the chat area stops
     * INP_H+2 pixels above the panel bottom to leave room for it.
     */
    private static final int INP_H  = 40;
    static final        int PAD     = 9;
    /**
     * Height of one wrapped text line inside a bubble. Bubble height and the thinking-bubble
     * height are both multiples of this.
     */
    private static final int LINE_H = 12;
    /**
     * Inner padding of a bubble on every side, also used as the vertical gap between one bubble
     * and the next sender name.
     */
    private static final int BP     = 8;
    /**
     * Space reserved above each bubble for the sender name. It is also the culling margin, so a
     * name can stay visible while its bubble sits just outside the clip.
     */
    private static final int NAME_H = 13;
    /**
     * Widest a bubble may be. Text wraps at MAX_BW minus twice BP, which is 199 pixels.
     */
    private static final int MAX_BW = 215;

    /**
     * Colours are ARGB ints with alpha in the top byte. applyAlpha scales only that byte, which
     * lets fades and pulses reuse these constants.
     */
    private static final int C_BG        = 0xA8050510;
    private static final int C_BG2       = 0x90040409;
    private static final int C_HDR       = 0xC00A0A1A;
    private static final int C_PANEL     = 0xB8121220;
    private static final int C_SEP       = 0xFF1A1A2C;
    private static final int C_TEXT      = 0xFFF2F2FF;
    private static final int C_USR_TEXT  = 0xFFD4D4EC;
    private static final int C_DIM       = 0xFF7878A0;
    private static final int C_ACCENT    = 0xFF9D8FFF;
    private static final int C_ACCENT2   = 0xFF7060EE;
    private static final int C_BOT_BG   = 0xBB101028;
    private static final int C_USR_BG   = 0xBB14103A;
    private static final int C_BOT_TOP  = 0xFF9D8FFF;
    private static final int C_USR_TOP  = 0xFF7060EE;
    private static final int C_RED       = 0xFFEF4444;
    private static final int C_GREEN     = 0xFF22D55E;
    private static final int C_GOLD      = 0xFFFBBF24;
    /**
     * The glow colours keep the accent's RGB and change only alpha. They are layered in columns
     * along the panel's right edge, from far (faint) to near (stronger).
     */
    private static final int C_GLOW      = 0x489D8FFF;
    private static final int C_EDGE      = 0xFF6058D8;
    private static final int C_GLASS_TOP = 0x1AFFFFFF;
    private static final int C_GLASS_MID = 0x0AFFFFFF;
    private static final int C_GLOW_FAR  = 0x189D8FFF;
    private static final int C_GLOW_MID  = 0x309D8FFF;
    private static final int C_GLOW_NEAR = 0x509D8FFF;

    /**
     * A JVM system property can replace the chat endpoint; otherwise the built-in default is used.
     */
    private static final String WORKER_URL =
            System.getProperty("brarotro.chatUrl", "https://chat-worker.example/");
    /**
     * Base address of the usage service. pollUsageStatic appends "usage" straight onto it, so the
     * value needs its trailing slash.
     */
    private static final String AUTH_URL  =
            System.getProperty("brarotro.usageUrl", "https://usage-api.example/");
    /**
     * Sent as the X-Client-Token header on every chat request.
     */
    private static final String CLIENT_TOKEN = "YOUR_CLIENT_TOKEN";

    /**
     * history holds what the panel shows. conversationHistory holds role/content pairs sent to the
     * chat service. Both are copy-on-write lists because worker threads add to them while the
     * render thread copies and reads them.
     */
    static final List<ChatMessage> history             = new CopyOnWriteArrayList<>();
    static final List<String[]>    conversationHistory = new CopyOnWriteArrayList<>();
    /**
     * Set by askAI and cleared by its worker once a reply or failure is handled. While true,
     * sendInput refuses new messages and a pulsing thinking bubble is drawn.
     */
    static boolean isThinking       = false;
    /**
     * While true, the input bar shows the lock message and the Upgrade button, key and character
     * input skip the text field, and polling runs every five seconds instead of fifteen.
     */
    static boolean rateLimited      = false;
    /**
     * -1 means unknown. drawUsageBar shows a loading or unlimited label only when both usageLeft
     * and usageLimit are still -1.
     */
    static int     usageLeft        = -1;
    static int     usageLimit       = -1;
    /**
     * Milliseconds until the lock ends, or -1. Any positive value makes the usage bar label read
     * "Locked" in red.
     */
    static long    resetInMs        = -1;
    /**
     * Keeps pollUsageStatic from starting a second request while one is running. The frame poller
     * also checks it before spawning a thread.
     */
    static boolean usageLoading     = false;
    /**
     * Time of the last poll start. drawSidebar compares it with the poll interval to decide when
     * the next background poll is due.
     */
    static long    lastUsagePoll    = 0;
    /**
     * Static, so the greeting is added only once however many times the screen is reopened.
     */
    static boolean greetingShown    = false;
    /**
     * Poll intervals: 5 seconds while locked, so an unlock shows up quickly, and 15 seconds
     * otherwise.
     */
    private static final long POLL_LOCKED_MS   = 5_000L;
    private static final long POLL_UNLOCKED_MS = 15_000L;

    /**
     * Scroll distance measured up from the newest message, so 0 keeps the latest bubble at the
     * bottom. drawSidebar moves it toward the target a fraction at a time and clamps both values
     * to the content height.
     */
    private static float   scrollOffsetF = 0f;
    private static float   scrollTargetF = 0f; // target for smooth lerp

    // message fade-in
    private static final long FADE_MS = 250L;

    /**
     * Created in init and moved every frame in render, because its x must follow the sliding panel
     * for clicks and the caret to line up.
     */
    private EditBox inputField;

    // ── Animation ─────────────────────────────────────────────────────────────
    public enum AnimState { CLOSED, OPENING, OPEN, CLOSING }
    /**
     * Shared by the screen and the HUD overlay. getAnimX itself moves OPENING to OPEN and CLOSING
     * to CLOSED once the slide time has passed, so it must be called every frame for the state to
     * settle.
     */
    public static AnimState animState      = AnimState.CLOSED;
    /**
     * Start time of the current slide. startOpen and startClose reset it, and getAnimX measures
     * elapsed time from it.
     */
    private static long     animStartMs    = 0;
    private static final float ANIM_MS    = 260f; // 260ms slide, no overshoot

    /**
     * Returns the panel's current x. For example, while opening, 130 ms in gives t=0.5 and
     * e=1-0.5^5=0.96875, so x is about -8.6. While closing at t=0.5, e=0.125, so x is about -34.4.
     * The fixed states return -SW or 0 at once without reading the clock.
     */
    public static float getAnimX() {
        if (animState == AnimState.CLOSED)  return -SW;
        if (animState == AnimState.OPEN)    return 0f;
        long   elapsed  = System.currentTimeMillis() - animStartMs;
        // Clamping t to 1 lets the final frame land exactly on the end position before the state
        // flips.
        float  t        = Math.min(1f, elapsed / ANIM_MS);
        if (animState == AnimState.OPENING) {
            if (t >= 1f) { animState = AnimState.OPEN; return 0f; }
            // Quintic ease-out 1-(1-t)^5: fast start, smooth stop (no overshoot)
            float e = 1f - (float) Math.pow(1f - t, 5);
            // Maps e from 0..1 onto -SW..0, so the panel enters from the left edge.
            return -SW + SW * e;
        } else {
            if (t >= 1f) { animState = AnimState.CLOSED; return -SW; }
            // Cubic ease-in t^3 — accelerates away
            float e = t * t * t;
            // Closing starts from 0 and moves left by SW*e, reaching -SW when t reaches 1.
            return -(SW * e);
        }
    }

    /**
     * The opening curve always starts at -SW, so calling this during a close restarts the slide
     * from fully hidden rather than from where the closing panel had reached.
     */
    public static void startOpen() {
        animState   = AnimState.OPENING;
        animStartMs = System.currentTimeMillis();
        // playSound queues the sound on the client thread, so this is harmless from any caller.
        playSound(SoundEvents.UI_TOAST_IN, 0.55f, 1.15f);
    }

    public static void startClose() {
        animState   = AnimState.CLOSING;
        animStartMs = System.currentTimeMillis();
        playSound(SoundEvents.UI_TOAST_OUT, 0.45f, 1.10f);
    }

    // ── Chat message ──────────────────────────────────────────────────────────
    static class ChatMessage {
        /**
         * addedAt is stamped when the message is created and drives the per-bubble fade-in and
         * slide-in in drawSidebar.
         */
        final String text; final boolean bot; final long addedAt;
        ChatMessage(String t, boolean b) {
            text = t; bot = b; addedAt = System.currentTimeMillis();
        }
    }
    /**
     * Layout result for one message: relY is the bubble top measured from the top of the
     * scrollable content, h its height, bubbleW its width, and lines its wrapped text. It is
     * rebuilt every frame by computeBubbles.
     */
    private static class BubbleInfo {
        int relY, h; boolean bot; List<String> lines; int bubbleW; long addedAt;
        BubbleInfo(int y, int h, boolean bot, List<String> lines, int bw, long ts) {
            relY=y; this.h=h; this.bot=bot; this.lines=lines; bubbleW=bw; addedAt=ts;
        }
    }

    /**
     * The title passed to Screen is "Miles AI"; the sidebar draws its own header, so this title is
     * not painted here.
     */
    public MilesGUI() { super(Component.literal("Miles AI")); }

    /**
     * Runs each time the screen is initialised. The field is 275-18-46 = 211 pixels wide, leaving
     * room for the Send button. With a 480-pixel-high screen, panelH is 336 and the field sits at
     * y=311, inside the input bar.
     */
    @Override protected void init() {
        int panelH = (int)(this.height * 0.70f);
        int inputY = panelH - INP_H + 15;
        // x starts at 0 — updated dynamically in render()
        inputField = new EditBox(this.font, 0+PAD+2, inputY, SW-PAD*2-46, 10,
                Component.literal("Message"));
        // The 512 cap matches the "n/512" counter drawn in the input bar once the text passes 400
        // characters.
        inputField.setMaxLength(512);
        inputField.setBordered(false);
        inputField.setFocused(true);
        // addWidget registers the field for input only, not for drawing. render paints it after
        // the sidebar so it stays on top of the input bar.
        addWidget(inputField);
        // The greeting goes through addBot, so it gets the same fade-in as any bot reply.
        if (!greetingShown) {
            addBot("Hey! I'm Miles — your AI mod assistant. Ask me anything about your game!");
            greetingShown = true;
        }
        // Fetches quota right away on every open instead of waiting for the next frame-driven poll
        // interval.
        pollUsage();
    }

    /**
     * Keeps the game running behind the chat, which matters in singleplayer.
     */
    @Override public boolean isPauseScreen() { return false; }
    @Override public void tick() {}

    /**
     * Left empty so the world behind the sidebar is not darkened or blurred; drawSidebar paints
     * its own translucent panel.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // No-op — we draw our own background overlay in render()
    }

    /** HUD overlay: draw the icon + sidebar. */
    public static void renderOverlay(GuiGraphics g, int screenW, int screenH) {
        // Calling getAnimX here advances the slide even when only the HUD is being drawn, such as
        // during the closing slide after the screen is gone.
        float ax    = getAnimX();
        drawFloatingIcon(g, ax, screenW, screenH);
        // Auto-tip speech bubble — only when the sidebar isn't fully open
        if (animState != AnimState.OPEN) {
            // The tip bubble is placed at the floating icon's centre from LogoEmotionController
            // and is skipped once the panel is fully open.
            AutoTipEngine.render(g,
                    (int) LogoEmotionController.getCX(),
                    (int) LogoEmotionController.getCY());
        }
        // Draw sidebar only when not fully closed
        if (ax <= -SW) return;
        // Used only for its font: the HUD path has no Screen and therefore no this.font.
        Minecraft mc = Minecraft.getInstance();
        // Draws read-only: no text field, mouse at 0,0 and activeInput false. The chat area then
        // runs down to the panel bottom and the keyboard hint is shown.
        drawSidebar(g, mc.font, (int)ax, screenH, null, 0, 0, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Keep EditBox x in sync with animated sidebar position so clicks land correctly
        int ax = (int)getAnimX();
        // panelH is 70% of screen height, the same formula used in drawSidebar and mouseClicked.
        // All three must stay in step or clicks miss the drawn buttons.
        int panelH = (int)(this.height * 0.70f);
        if (inputField != null) {
            inputField.setX(ax + PAD + 2);
            inputField.setY(panelH - INP_H + 15);
        }
        // The sidebar is drawn first and the field after, so typed text sits above the input bar's
        // fill.
        drawSidebar(g, this.font, ax, this.height, inputField, mx, my, true);
        if (inputField != null) inputField.render(g, mx, my, pt);
    }

    /**
     * Full sidebar renderer — uses the passed graphics context.
     * Called both by the Screen (interactive mode) and by the HUD overlay.
     */
    private static void drawSidebar(GuiGraphics g, Font font,
                                    int ax, int screenH, EditBox inputField, int mx, int my, boolean activeInput) {
        // Any exception while drawing is logged and the scissor is released, so one bad frame does
        // not leave later rendering clipped.
        try {
            // usage + lock polling
            long pollInterval = rateLimited ? POLL_LOCKED_MS : POLL_UNLOCKED_MS;
            // Starts a usage poll from the frame loop once the interval has passed and no poll is
            // running. Both the HUD and the screen reach this, so polling continues while the
            // panel is passive.
            if (!usageLoading
                    && (System.currentTimeMillis() - lastUsagePoll > pollInterval)
                    && Minecraft.getInstance() != null) {
                // Set here too, so the frames drawn before the thread runs start no other poll.
                lastUsagePoll = System.currentTimeMillis();
                // A new thread is created for each poll; pollUsageStatic's own usageLoading check
                // stops overlap with polls started elsewhere.
                new Thread(MilesGUI::pollUsageStatic, "MilesUsage-Thread").start();
            }
            // Each frame closes 18% of the gap to the target. From 0 toward 22 that gives about
            // 4.0, then 7.2, then 9.9, so the scroll eases in. The speed depends on frame rate.
            scrollOffsetF += (scrollTargetF - scrollOffsetF) * 0.18f;

            // With a 480-pixel screen the panel is 336 pixels tall; the remaining 30% of the
            // screen is left uncovered.
            int panelH = (int)(screenH * 0.70f);

            // ── Background with glass depth layers ────────────────────────────
            g.fill(ax, 0, ax+SW, panelH, C_BG);
            // Layered translucent gradients: a bright strip at the top, a faint full-height wash,
            // a darkening over the bottom quarter, and a thin highlight on the left edge.
            g.fillGradient(ax, 0, ax+SW, 6, C_GLASS_TOP, 0x00000000);
            g.fillGradient(ax, 0, ax+SW, panelH, C_GLASS_MID, 0x00000000);
            g.fillGradient(ax, (int)(panelH*0.75f), ax+SW, panelH, 0x00000000, 0x18000000);
            g.fillGradient(ax, 0, ax+3, panelH, 0x16FFFFFF, 0x00000000);
            // Five one-pixel columns on the right edge step from faint glow to the solid edge
            // colour, giving a soft lit border.
            g.fill(ax+SW-5,0,ax+SW-4,panelH, C_GLOW_FAR);
            g.fill(ax+SW-4,0,ax+SW-3,panelH, C_GLOW_FAR);
            g.fill(ax+SW-3,0,ax+SW-2,panelH, C_GLOW_MID);
            g.fill(ax+SW-2,0,ax+SW-1,panelH, C_GLOW_NEAR);
            g.fill(ax+SW-1,0,ax+SW,panelH,   C_EDGE);

            drawHeader(g, font, ax, screenH);
            // The usage bar spans SW-2*PAD-2 = 255 pixels, starting just under the header.
            drawUsageBar(g, font, ax+PAD, HDR_H+3, SW-PAD*2-2);

            // The chat area starts at 66 with these constants, below the header and the usage bar.
            int chatTop = HDR_H + USE_H + 4;
            // With panelH 336, the chat area ends at 294 when the input bar is shown and at 332 in
            // the passive overlay.
            int chatBot = activeInput ? panelH - INP_H - 2 : panelH - 4;
            int chatH   = chatBot - chatTop;

            g.fill(ax+2, chatTop, ax+SW-3, chatBot, C_BG2);
            g.fill(ax+2, chatTop, ax+SW-3, chatTop+1, 0x22FFFFFF);
            g.fill(ax+2, chatBot-1, ax+SW-3, chatBot, 0x11FFFFFF);

            // Bubbles are laid out again every frame from a copy of history, so a new message or a
            // different font is picked up at once.
            List<BubbleInfo> bubbles = computeBubbles(font);
            int totalH = totalContentH(bubbles);
            // Adds room for the thinking bubble: BP+NAME_H for its name gap plus BP+LINE_H+BP for
            // the bubble plus 2, which is 51 pixels.
            if (isThinking) totalH += BP + NAME_H + (BP + LINE_H + BP) + 2;
            // How far the view can scroll before the oldest content reaches the top. It is 0
            // whenever everything fits.
            int maxScroll = Math.max(0, totalH - chatH);
            // Both the target and the current offset are clamped, so wheel input beyond the ends
            // is discarded and the ease never overshoots.
            scrollTargetF = Math.max(0,  Math.min(scrollTargetF, maxScroll));
            scrollOffsetF = Math.max(0, Math.min(scrollOffsetF, maxScroll));

            // When content is taller than the area, it is anchored so its bottom meets chatBot,
            // and scrolling moves it down. For example, with chatH 228, totalH 400 and offset 0,
            // contentY is 66+228-400 = -106, which puts the newest bubble at the bottom.
            int contentY = totalH <= chatH ? chatTop : chatTop + chatH - totalH + (int)scrollOffsetF;
            // Clips bubbles and names to the chat area so scrolled content does not draw over the
            // header or the input bar.
            g.enableScissor(ax+2, chatTop, ax+SW-3, chatBot);
            try {
                String playerName = getPlayerName();
                for (BubbleInfo b : bubbles) {
                    int by = contentY + b.relY;
                    // Skips bubbles fully outside the view. The NAME_H margin keeps a name line
                    // above a bubble that is just below the top edge.
                    if (by + b.h < chatTop - NAME_H || by > chatBot + NAME_H) continue;
                    // fade-in per message
                    long age   = System.currentTimeMillis() - b.addedAt;
                    // Fade-in over 250 ms. At 125 ms, alpha is 0.5 and the bubble is drawn 4
                    // pixels lower, moving up to its place as it becomes opaque.
                    float alpha = Math.min(1f, age / (float) FADE_MS);
                    int fadeShift = (int)((1f - alpha) * 8); // slides up 8px on arrive
                    if (b.bot) {
                        int bx = ax + PAD;
                        // Bot bubbles are left-aligned at ax+PAD, with a glowing "Miles" label
                        // above their inner text edge.
                        drawGlowString(g, font, "Miles", bx+BP, by - NAME_H + 2+fadeShift, applyAlpha(C_ACCENT,alpha), applyAlpha(C_GLOW,alpha*0.55f));
                        drawBubble(g, bx, by+fadeShift, b.bubbleW, b.h, applyAlpha(C_BOT_BG,alpha), applyAlpha(C_BOT_TOP,alpha), false);
                        for (int li=0; li<b.lines.size(); li++)
                            drawText(g, font, b.lines.get(li), bx+BP, by+BP+li*LINE_H+fadeShift, applyAlpha(C_TEXT,alpha));
                    } else {
                        // User bubbles are right-aligned so their right edge sits at ax+SW-PAD-4,
                        // and the player name is right-aligned above them.
                        int bx = ax + SW-PAD-4-b.bubbleW;
                        drawText(g, font, playerName, bx+b.bubbleW-font.width(playerName)-BP, by-NAME_H+2+fadeShift, applyAlpha(C_DIM,alpha));
                        drawBubble(g, bx, by+fadeShift, b.bubbleW, b.h, applyAlpha(C_USR_BG,alpha), applyAlpha(C_USR_TOP,alpha), true);
                        for (int li=0; li<b.lines.size(); li++)
                            drawText(g, font, b.lines.get(li), bx+BP, by+BP+li*LINE_H+fadeShift, applyAlpha(C_USR_TEXT,alpha));
                    }
                }
                if (isThinking) {
                    // Puts the thinking bubble where the next message would go: after the last
                    // bubble plus BP and NAME_H, the same step computeBubbles uses. With no
                    // messages this gives 22, which is PAD plus NAME_H.
                    int thRelY = bubbles.isEmpty() ? 22 : bubbles.get(bubbles.size()-1).relY + bubbles.get(bubbles.size()-1).h + BP + NAME_H;
                    int by = contentY + thRelY;
                    if (by >= chatTop - NAME_H && by <= chatBot + NAME_H) {
                        drawGlowString(g, font, "Miles", ax+PAD+BP, by - NAME_H + 2, C_ACCENT, C_GLOW);
                        // Shows 0 to 3 dots, stepping every 500 ms and cycling.
                        long tick = System.currentTimeMillis() / 500;
                        int dots = (int)(tick % 4);
                        String th = "thinking" + ".".repeat(dots);
                        // The width is fixed to the three-dot text, so the bubble does not change
                        // size as the dots cycle.
                        int thW = font.width("thinking...") + BP + BP + 10;
                        int thH = BP + LINE_H + BP;
                        // whole bubble pulses while waiting
                        float globalPulse = 0.75f + 0.25f * (float)Math.sin(System.currentTimeMillis()/500.0);
                        drawBubble(g, ax+PAD, by, thW, thH, applyAlpha(C_BOT_BG,globalPulse), applyAlpha(C_BOT_TOP,globalPulse), false);
                        drawText(g, font, th, ax+PAD+BP, by+BP, applyAlpha(C_ACCENT,globalPulse));
                    }
                }
            } finally {
                // Released in finally so the clip is removed even if drawing a bubble throws.
                g.disableScissor();
            }

            // A small marker in the chat area's bottom-right corner shows the view is scrolled
            // away from the newest messages.
            if ((int)scrollOffsetF > 0) {
                g.fill(ax+SW-18, chatBot-14, ax+SW-4, chatBot-3, 0x55000000);
                g.drawString(font, "v", ax+SW-13, chatBot-12, 0x99FFFFFF);
            }

            // In the HUD overlay, a dim hint is drawn just below the chat area instead of the
            // input bar.
            if (!activeInput) {
                String hint = "[ Right Shift ] to open chat";
                int hintW = font.width(hint);
                g.fill(ax+SW/2-hintW/2-4, chatBot+2, ax+SW/2+hintW/2+4, chatBot+13, 0x33000000);
                g.drawString(font, hint, ax+SW/2-hintW/2, chatBot+4, 0x44FFFFFF);
            }
            // ── Input bar (only when chat is open) ────────────────────────────
            if (activeInput) {
                // The input bar fills the last INP_H pixels of the panel, and its fill, top line
                // and glow all turn red while locked.
                int iy = panelH - INP_H;
                g.fill(ax, iy, ax+SW-1, panelH, rateLimited?0xBE100808:C_PANEL);
                g.fillGradient(ax, iy, ax+SW-1, iy+3, C_GLASS_TOP, 0x00000000);
                g.fill(ax, iy, ax+SW-1, iy+1, rateLimited?C_RED:C_ACCENT2);
                g.fill(ax, iy+1, ax+SW-1, iy+4, rateLimited?0x18EF4444:0x229D8FFF);

                if (rateLimited) {
                    // Shows the time left with formatMs when the service reported a positive reset
                    // time; otherwise it shows a generic limit message.
                    String lockMsg = resetInMs > 0 ? "Locked — " + formatMs(resetInMs) : "Limit reached";
                    g.drawString(font, lockMsg, ax+PAD, iy+BP*2, C_RED, false);
                    // Box for the Upgrade button, lit when the passed mouse position is inside it.
                    // The click itself is handled in mouseClicked, which opens TokenEntryScreen.
                    int ux = ax+SW-PAD-66, uy = iy+5, uw = 64, uh = panelH-uy-5;
                    boolean hovUpgrade = mx>=ux&&mx<=ux+uw&&my>=uy&&my<=uy+uh;
                    g.fill(ux-1, uy-1, ux+uw+1, uy+uh+1, 0x22FBFF24);
                    g.fill(ux, uy, ux+uw, uy+uh, hovUpgrade?0xFFD4A020:0xFF997010);
                    String ul = "Upgrade";
                    g.drawString(font, ul, ux+(uw-font.width(ul))/2, iy+BP*2, 0xFFFFFFDD, false);
                } else {
                    // Placeholder
                    if (inputField != null && inputField.getValue().isEmpty())
                        g.drawString(font, "Message Miles...", ax+PAD+2, iy+BP*2, 0x3AFFFFFF, false);

                    // Send button
                    int sbx = ax+SW-PAD-44, sby = iy+5, sbw = 42, sbh = panelH-sby-5;
                    boolean hovSend = mx>=sbx&&mx<=sbx+sbw&&my>=sby&&my<=sby+sbh;
                    // Sending needs a field, some non-blank text, and no reply in progress, the
                    // same conditions sendInput checks.
                    boolean canSend = inputField!=null&&!inputField.getValue().trim().isEmpty()&&!isThinking;
                    // pulse send button when ready
                    float btnPulse = canSend && !isThinking ? 0.82f + 0.18f * (float)Math.sin(System.currentTimeMillis()/500.0) : 1f;
                    // Colour priority: a dim colour while a reply is pending, full accent when
                    // hovered and ready, pulsing accent when ready, and near-black when there is
                    // nothing to send.
                    int sbg = isThinking?C_SEP:hovSend&&canSend?C_ACCENT:canSend?applyAlpha(C_ACCENT2,btnPulse):0xFF141422;
                    if (canSend && !isThinking)
                        g.fill(sbx-1, sby-1, sbx+sbw+1, sby+sbh+1, applyAlpha(C_GLOW,btnPulse*0.7f));
                    g.fill(sbx, sby, sbx+sbw, sby+sbh, sbg);
                    String sl = isThinking?". . .":"Send";
                    int slx = sbx+(sbw-font.width(sl))/2;
                    g.drawString(font, sl, slx, iy+BP*2, !canSend&&!isThinking?0xFF444455:0xFFFFFFFF, false);

                    // Char counter
                    if (inputField != null && inputField.getValue().length() > 400) {
                        int len = inputField.getValue().length();
                        String cc = len+"/512";
                        g.drawString(font, cc, ax+PAD+2, iy+INP_H-10, len>490?C_RED:C_DIM, false);
                    }
                }
            }

        } catch (Exception e) {
            // The draw error is printed to standard error and the frame is dropped; the next frame
            // tries again.
            System.err.println("[MilesGUI] draw error: " + e.getMessage());
            // Disables the scissor again in case the exception happened between enabling and the
            // inner finally, so the clip does not leak into other rendering.
            try { g.disableScissor(); } catch (Exception ignored) {}
        }
    }

    // ── Header ────────────────────────────────────────────────────────────────
    private static void drawHeader(GuiGraphics g, Font font, int ax, int screenH) {
        // bg
        g.fill(ax, 0, ax+SW-1, HDR_H, C_HDR);
        // Two top-down white gradients over the dark header fill give it the same glass look as
        // the panel body.
        g.fillGradient(ax, 0, ax+SW-1, 5, 0x22FFFFFF, 0x00000000);
        g.fillGradient(ax, 0, ax+SW-1, HDR_H, 0x0EFFFFFF, 0x00000000);

        // bottom separator
        g.fill(ax, HDR_H-1, ax+SW-1, HDR_H, C_ACCENT2);
        g.fill(ax, HDR_H-3, ax+SW-1, HDR_H-1, 0x309D8FFF);
        g.fill(ax, HDR_H-5, ax+SW-1, HDR_H-3, 0x149D8FFF);

        // avatar circle
        final int ICON_R = 9;
        // The avatar centre sits PAD plus radius plus 1 in from the panel edge and is vertically
        // centred in the header.
        int iconCX = ax + PAD + ICON_R + 1;
        int iconCY = HDR_H/2 - 1;
        // Reuse the emotion-aware logo renderer for the header avatar.
        LogoEmotionController.renderWithEmotion(g, iconCX, iconCY, ICON_R, 1.0f);

        // name + tier
        int titleY = 10 + 8; // vertical center-ish
        // The name starts 6 pixels right of the avatar's edge, and the tier label follows 5 pixels
        // after the name's measured width.
        int titleX = iconCX + ICON_R + 6;
        drawGlowString(g, font, "Miles", titleX, titleY, C_TEXT, 0x449D8FFF);
        String tier = getTierLabel();
        int tierColor = getTierColor();
        int tierX = titleX + font.width("Miles") + 5;
        g.drawString(font, tier, tierX, titleY, tierColor, false);

        // status line
        String srv = detectServerName();
        // The server line sits 10 pixels above the header bottom, showing a recognised server
        // label, the host, or "Singleplayer".
        int statusY = HDR_H - 10;
        g.drawString(font, srv, ax+PAD, statusY, 0xFF505070, false);

        // online dot
        int dotX = ax+SW-12, dotY = 7;
        // Three nested squares with rising alpha draw a small green dot with a halo in the
        // header's top-right corner.
        g.fill(dotX-2, dotY-2, dotX+6, dotY+6, 0x2222D55E);
        g.fill(dotX-1, dotY-1, dotX+5, dotY+5, 0x4422D55E);
        g.fill(dotX,   dotY,   dotX+4, dotY+4, C_GREEN);
    }

    /**
     * Draws text without the font's drop shadow, which would look muddy on the translucent
     * bubbles.
     */
    private static void drawText(GuiGraphics g, Font font, String text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, false);
    }
    /**
     * The glow colour is drawn at four one-pixel offsets before the real text, which leaves a soft
     * outline.
     */
    private static void drawGlowString(GuiGraphics g, Font font, String text, int x, int y, int color, int glowColor) {
        // 1px offset glow copies, then the actual text on top
        g.drawString(font, text, x-1, y, glowColor, false);
        g.drawString(font, text, x+1, y, glowColor, false);
        g.drawString(font, text, x, y-1, glowColor, false);
        g.drawString(font, text, x, y+1, glowColor, false);
        g.drawString(font, text, x, y, color, false);
    }

    /**
     * All icon drawing is handed to LogoEmotionController, which gets the current slide x so it
     * can place the icon relative to the panel.
     */
    private static void drawFloatingIcon(GuiGraphics g, float ax, int screenW, int screenH) {
        LogoEmotionController.render(g, ax, screenW, screenH);
    }


    /**
     * Draws a round badge: three wider faint rings for glow, a dark body, shading on the top half,
     * two border rings, and an outlined "M" at the centre. alpha scales every layer at once so the
     * whole badge can fade together.
     */
    static void drawCircleIcon(GuiGraphics g, int cx, int cy, int r, float alpha) {
        // Outer glow rings
        drawCircle(g, cx, cy, r+5, applyAlpha(0x089D8FFF, alpha));
        drawCircle(g, cx, cy, r+3, applyAlpha(0x189D8FFF, alpha));
        drawCircle(g, cx, cy, r+1, applyAlpha(0x309D8FFF, alpha));

        // Glass sphere body
        drawCircle(g, cx, cy, r, applyAlpha(0xD8080816, alpha));
        // Shades only the top half. bright is 1 at the top row and 0 at the centre row, so the
        // highlight alpha goes from full down to 40% of the base.
        for (int dy = -r; dy <= 0; dy++) {
            // halfW is the chord half-width at this row. Math.max keeps the square root argument
            // non-negative at the poles.
            int halfW = (int)Math.sqrt(Math.max(0, (double)r*r - (double)dy*dy));
            if (halfW > 0) {
                float bright = 1f - (float)(dy + r) / r;
                g.fill(cx-halfW, cy+dy, cx+halfW, cy+dy+1, applyAlpha(0x18FFFFFF, alpha*(0.4f+bright*0.6f)));
            }
        }

        // Border rings
        drawCircleRing(g, cx, cy, r,   applyAlpha(C_ACCENT, alpha));
        drawCircleRing(g, cx, cy, r-1, applyAlpha(0x509D8FFF, alpha));

        // "M" letter
        Minecraft mc = Minecraft.getInstance();
        // The letter needs the game font, so it is skipped when the client or its font is not
        // ready.
        if (mc != null && mc.font != null) {
            String letter = "M";
            int lw = mc.font.width(letter);
            int lx = cx - lw/2;
            int ly = cy - 4;
            int glowC = applyAlpha(0x709D8FFF, alpha);
            g.drawString(mc.font, letter, lx-1, ly,   glowC, false);
            g.drawString(mc.font, letter, lx+1, ly,   glowC, false);
            g.drawString(mc.font, letter, lx,   ly-1, glowC, false);
            g.drawString(mc.font, letter, lx,   ly+1, glowC, false);
            g.drawString(mc.font, letter, lx,   ly,   applyAlpha(C_TEXT, alpha), false);
        }
    }

    /**
     * Fills a disc one row at a time. For r=3, the top and bottom rows are 1 pixel wide and the
     * centre row is 7 pixels, from cx-3 to cx+3 inclusive.
     */
    static void drawCircle(GuiGraphics g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            int halfW = (int)Math.sqrt(Math.max(0, (double)r*r - (double)dy*dy));
            if (halfW >= 0) g.fill(cx-halfW, cy+dy, cx+halfW+1, cy+dy+1, color);
        }
    }

    // 1px border ring at a given radius
    static void drawCircleRing(GuiGraphics g, int cx, int cy, int r, int color) {
        // For each row, the gap between the outer and inner chord is filled on both sides, giving
        // a ring about one pixel thick. For r=3 at the centre row, outer is 3 and inner is 2, so
        // one pixel is filled at each side.
        for (int dy = -r; dy <= r; dy++) {
            int outer = (int)Math.sqrt(Math.max(0, (double)r*r - (double)dy*dy));
            int inner = (int)Math.sqrt(Math.max(0, (double)(r-1)*(r-1) - (double)dy*dy));
            if (outer > inner) {
                g.fill(cx-outer, cy+dy, cx-inner, cy+dy+1, color);
                g.fill(cx+inner, cy+dy, cx+outer+1, cy+dy+1, color);
            } else if (outer >= 0) {
                g.fill(cx-outer, cy+dy, cx+outer+1, cy+dy+1, color);
            }
        }
    }

    // Ease-out quint
    static float easeOut(float t) {
        // Input outside 0..1 is clamped, so callers can pass a raw elapsed ratio.
        t = Math.max(0f, Math.min(1f, t));
        // The same quintic curve that getAnimX uses for the opening slide.
        return 1f - (1f-t)*(1f-t)*(1f-t)*(1f-t)*(1f-t);
    }

    // ── Bubble ────────────────────────────────────────────────────────────────
    private static void drawBubble(GuiGraphics g, int x, int y, int w, int h,
                                    int bg, int border, boolean user) {
        // Bubble body, then a 2-pixel top border in the sender's colour.
        g.fill(x, y, x+w, y+h, bg);
        g.fill(x, y, x+w, y+2, border);
        // A side stripe at 45% of the border's alpha marks the sender: the right side for the user
        // and the left side for the bot, matching where each bubble is aligned.
        int sideAlpha = applyAlpha(border, 0.45f);
        if (user) g.fill(x+w-2, y+2, x+w, y+h, sideAlpha);
        else      g.fill(x, y+2, x+2, y+h, sideAlpha);
        // Faint one-pixel highlights along the bottom edge and just under the top border give the
        // bubble a glass edge.
        g.fill(x+1, y+h-1, x+w-1, y+h, 0x18FFFFFF);
        g.fill(x+2, y+2, x+w-2, y+3, 0x12FFFFFF);
    }

    /**
     * Scales only the alpha byte. For example, 0xBB101028 at 0.5 gives 187*0.5 = 93, so the result
     * is 0x5D101028. The min caps factors above 1 at full opacity.
     */
    static int applyAlpha(int argb, float alpha) {
        int origA = (argb >> 24) & 0xFF;
        int newA  = Math.min(255, (int)(origA * alpha));
        return (newA << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Greedy word wrap: each paragraph split on newline is filled with space-separated words until
     * the next word would pass maxW. A single word wider than maxW is kept whole on its own line,
     * and a blank paragraph becomes an empty line so spacing survives.
     */
    private static List<String> wrapText(Font font, String text, int maxW) {
        List<String> result = new ArrayList<>();
        for (String para : text.split("\n")) {
            if (para.trim().isEmpty()) { result.add(""); continue; }
            String[] words = para.split(" ");
            StringBuilder line = new StringBuilder();
            for (String word : words) {
                String test = line.length()==0 ? word : line+" "+word;
                // The line.length() check makes sure the first word of a line is always accepted,
                // even when it alone is too wide, so the loop never produces empty lines.
                if (font.width(test) > maxW && line.length() > 0) {
                    result.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    if (line.length() > 0) line.append(" ");
                    line.append(word);
                }
            }
            if (line.length() > 0) result.add(line.toString());
        }
        return result;
    }

    /**
     * Lays out messages top to bottom from y=PAD, reserving NAME_H before each. For a one-line
     * message 50 pixels wide, bw is max(50+16+6, 32) = 72 and bh is 12+16+2 = 30. The first bubble
     * sits at relY 22, and the next name starts 8 pixels after its bottom.
     */
    private static List<BubbleInfo> computeBubbles(Font font) {
        List<BubbleInfo> out = new ArrayList<>();
        int y = PAD;
        // Iterating a copy keeps the layout consistent even if a worker thread adds a message
        // during the loop.
        for (ChatMessage msg : new ArrayList<>(history)) {
            y += NAME_H;
            List<String> lines = wrapText(font, msg.text, MAX_BW - BP*2);
            // Starting at 10 together with the minimum of 32 keeps very short messages from
            // producing a sliver of a bubble.
            int maxLW = 10;
            for (String l : lines) maxLW = Math.max(maxLW, font.width(l));
            int bw = Math.min(Math.max(maxLW + BP*2 + 6, 32), MAX_BW);
            int bh = lines.size()*LINE_H + BP*2 + 2;
            out.add(new BubbleInfo(y, bh, msg.bot, lines, bw, msg.addedAt));
            y += bh + BP;
        }
        return out;
    }

    /**
     * Content height is the last bubble's bottom plus PAD. With no messages it is just PAD*2,
     * which is 18, and never scrolls.
     */
    private static int totalContentH(List<BubbleInfo> b) {
        if (b.isEmpty()) return PAD*2;
        BubbleInfo last = b.get(b.size()-1);
        return last.relY + last.h + PAD;
    }

    // ── Usage bar ─────────────────────────────────────────────────────────────
    private static void drawUsageBar(GuiGraphics g, Font font, int x, int y, int w) {
        // Both values at -1 mean no usage data has arrived. This shows a loading label while a
        // poll is running and an unlimited label otherwise.
        if (usageLimit == -1 && usageLeft == -1) {
            String label = usageLoading ? "Loading usage..." : "∞ Unlimited";
            g.drawString(font, label, x, y+1, C_DIM);
            return;
        }
        // The bar leaves 85 pixels on the right for its label. With w=255 the bar is 170 pixels
        // wide.
        int barW = w - 85;
        g.fill(x, y+3, x+barW, y+9, 0xFF1A1A28);
        g.fill(x, y+2, x+barW, y+3, 0xFF0A0A16);
        if (usageLeft >= 0 && usageLimit > 0) {
            // Fill colour follows the fraction left: above 50% green, above 20% gold, otherwise
            // red. For example, 3 of 10 is 0.3, which is gold, with a fill 51 pixels wide on a
            // 170-pixel bar.
            float pct = (float)usageLeft / usageLimit;
            int fc = pct>0.5f?C_GREEN:pct>0.2f?C_GOLD:C_RED;
            int fw = (int)(barW*pct);
            if (fw > 0) {
                g.fill(x, y+3, x+fw, y+9, fc);
                g.fill(x, y+3, x+fw, y+4, 0x44FFFFFF);
            }
        }
        // Label priority: lock countdown first, then left/limit, then "..." when only the limit is
        // known.
        String label = resetInMs > 0 ? "Locked "+formatMs(resetInMs) :
                       usageLeft >= 0 ? usageLeft+"/"+usageLimit : "...";
        int lc = resetInMs > 0 ? C_RED : C_DIM;
        g.drawString(font, label, x+barW+5, y+1, lc, false);
    }

    // ── Interaction ───────────────────────────────────────────────────────────
    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel notch moves the target 22 pixels, with wheel-up moving back to older
        // messages. Only the lower bound is applied here; drawSidebar clamps the upper bound to
        // the content height.
        scrollTargetF = Math.max(0f, scrollTargetF + (sy > 0 ? 22 : -22));
        return true;
    }

    @Override public boolean mouseClicked(double mx, double my, int btn) {
        // Rebuilds the same geometry as drawSidebar from the live slide x and 70% of screen
        // height, so hit tests follow the panel while it slides.
        int x=(int)mx, y=(int)my, ax=(int)getAnimX(), panelH=(int)(this.height*0.70f);
        int inputY = panelH - INP_H;

        if (rateLimited) {
            // A click inside the Upgrade area plays a click and replaces this screen with
            // TokenEntryScreen.
            int ux=ax+SW-PAD-64, uy=inputY+4, uw=62, uh=panelH-uy-4;
            if (x>=ux&&x<=ux+uw&&y>=uy&&y<=uy+uh) { playSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, 1.0f); minecraft.setScreen(new TokenEntryScreen()); return true; }
        } else {
            // The click is passed to the text field first so it can take focus and move its caret,
            // before the Send hit test.
            if (inputField != null) inputField.mouseClicked(mx, my, btn);
            int sbx=ax+SW-PAD-42, sby=inputY+4, sbw=40, sbh=panelH-sby-4;
            // A click on Send goes through sendInput, which applies its own empty, thinking and
            // locked checks.
            if (x>=sbx&&x<=sbx+sbw&&y>=sby&&y<=sby+sbh) { playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.8f, 1.0f); sendInput(); return true; }
        }
        // Clicks outside the buttons don't close the screen
        return super.mouseClicked(mx, my, btn);
    }

    /**
     * Key codes are GLFW values: 256 is Escape, 257 is Enter and 335 is keypad Enter.
     */
    @Override public boolean keyPressed(int key, int scan, int mods) {
        if (key==256) {
            // ESC closes everything cleanly
            Minecraft mc = Minecraft.getInstance();
            mc.setScreen(null);
            // Besides closing the screen, this sets the client's sidebar state to PASSIVE, the
            // same step onClose takes.
            BraroTroClient.sidebarState = BraroTroClient.SidebarState.PASSIVE;
            return true;
        }
        // Enter sends only while unlocked. When locked it falls through and is not passed to the
        // text field.
        if ((key==257||key==335) && !rateLimited) { sendInput(); return true; }
        // While unlocked, every other key goes to the field and its result is returned as is. When
        // locked, keys reach only the Screen's default handling.
        if (!rateLimited && inputField != null) return inputField.keyPressed(key, scan, mods);
        return super.keyPressed(key, scan, mods);
    }
    /**
     * Typed characters are dropped from the field while locked, so the input cannot change behind
     * the lock message.
     */
    @Override public boolean charTyped(char c, int mods) {
        if (!rateLimited && inputField != null) return inputField.charTyped(c, mods);
        return super.charTyped(c, mods);
    }
    /**
     * Does the same as Escape in keyPressed: closes the screen and sets the sidebar state to
     * PASSIVE, so both exit paths leave the same state.
     */
    @Override public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        BraroTroClient.sidebarState = BraroTroClient.SidebarState.PASSIVE;
    }

    // ── Send ──────────────────────────────────────────────────────────────────
    private void sendInput() {
        // Guards against a missing field, a reply in progress, or a lock, so a double Enter or
        // click cannot send twice.
        if (inputField==null||isThinking||rateLimited) return;
        String txt = inputField.getValue().trim();
        if (txt.isEmpty()) return;
        playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.4f, 1.6f);
        // The message is shown and the field cleared before the request starts, so the player sees
        // it at once.
        addUser(txt);
        inputField.setValue("");
        askAI(txt);
    }

    /**
     * The user turn is added to the request history before the thread starts, so callWorker's
     * snapshot includes it. The game context and player name are read here on the calling thread
     * because they touch live game objects.
     */
    private void askAI(String msg) {
        conversationHistory.add(new String[]{"user", msg});
        isThinking = true;
        String ctx = buildGameContext();
        String player = getPlayerName();
        new Thread(() -> {
            try {
                String reply = callWorker(ctx, player);
                // callWorker marks a rate-limited reply with this prefix. It is removed before the
                // text is stored or shown.
                boolean isRL = reply.startsWith("__RATELIMIT__:");
                String disp = isRL ? reply.substring("__RATELIMIT__:".length()) : reply;
                // The assistant turn is added from the worker thread; the copy-on-write list
                // allows this alongside reads elsewhere.
                conversationHistory.add(new String[]{"assistant", disp});
                // Display, lock state, sound and the follow-up usage poll are all handed to the
                // client thread.
                minecraft.execute(() -> {
                    addBot(disp);
                    if (isRL) rateLimited = true;
                    playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.5f, 1.4f);
                    // Refresh usage after every message so the bar updates in real-time
                    new Thread(MilesGUI::pollUsageStatic, "MilesUsage-Thread").start();
                });
            } catch (Exception e) {
                // On any failure a generic apology is shown, and the user turn stays in
                // conversationHistory without an assistant reply.
                minecraft.execute(() -> addBot("Sorry, something went wrong. Try again."));
            } finally {
                // Cleared through the client queue, after the reply or error task was queued, so
                // the thinking bubble stays up until the answer is in history.
                minecraft.execute(() -> isThinking = false);
            }
        }, "MilesAI-Thread").start();
    }

    // ── Worker proxy call ─────────────────────────────────────────────────────
    private String callWorker(String ctx, String player) throws Exception {
        // Builds the messages array by hand from the history snapshot, escaping each content
        // string with jsonString.
        StringBuilder msgs = new StringBuilder("[");
        // Only send the last 20 messages
        List<String[]> snap = new ArrayList<>(conversationHistory);
        // Only the newest 20 entries are sent. With 25 entries the loop starts at index 5.
        int start = Math.max(0, snap.size() - 20);
        boolean first = true;
        for (int i = start; i < snap.size(); i++) {
            if (!first) msgs.append(",");
            msgs.append("{\"role\":\"").append(snap.get(i)[0])
                .append("\",\"content\":").append(jsonString(snap.get(i)[1])).append("}");
            first = false;
        }
        msgs.append("]");
        // The request body holds the action, the message list, the game context text, and the
        // player name, each string escaped with jsonString.
        String body = "{\"action\":\"chat\",\"messages\":" + msgs
                + ",\"gameContext\":" + jsonString(ctx)
                + ",\"username\":" + jsonString(player) + "}";
        URL url = URI.create(WORKER_URL).toURL();
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        // The client token header is sent with every chat request; the service answers 401 when it
        // rejects it.
        c.setRequestProperty("X-Client-Token", CLIENT_TOKEN);
        c.setRequestProperty("User-Agent", "Mozilla/5.0");
        c.setDoOutput(true);
        // Up to 12 seconds to connect and 35 to read, long enough for a slow model reply while
        // still ending a stalled request.
        c.setConnectTimeout(12000);
        c.setReadTimeout(35000);
        try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
        int code = c.getResponseCode();
        // Non-2xx bodies are read from the error stream, which may be null. In that case json
        // becomes empty, and the status checks below throw anyway.
        InputStream is = (code>=200&&code<300)?c.getInputStream():c.getErrorStream();
        String json = is!=null?readAll(is):"";
        // 401 gets its own message, but askAI's catch shows the same generic apology for every
        // exception.
        if (code==401) throw new IOException("Invalid client token.");
        // Any status other than exactly 200 counts as a failure, including other 2xx codes.
        if (code!=200) throw new IOException("Worker error "+code);
        // Always parse usage from response if present — keeps bar live after every message
        try {
            // If the reply carries a usage object, the bar is updated from it on the client
            // thread. The lock follows a positive resetInMs, and any parse error here is ignored
            // so the reply still goes through.
            String uj = extractJsonObject(json, "milesUsage");
            if (uj != null) {
                int l   = parseJsonInt(uj, "left");
                int lim = parseJsonInt(uj, "limit");
                long rms = parseJsonLong(uj, "resetInMs");
                Minecraft.getInstance().execute(() -> {
                    usageLeft = l;
                    usageLimit = lim;
                    resetInMs = rms > 0 ? rms : -1;
                    rateLimited = rms > 0;
                });
            }
        } catch (Exception ignored) {}
        // A plain substring check, so it matches only this exact spelling with no space after the
        // colon.
        boolean isRL = json.contains("\"rateLimit\":true");
        // Takes the first "content" string value in the response; an empty result is treated as a
        // failure.
        String content = extractGroqContent(json);
        if (content.isEmpty()) throw new IOException("Empty response");
        return isRL ? "__RATELIMIT__:"+content : content;
    }

    /**
     * Starts a poll on a new thread; the usageLoading guard inside the poll keeps requests from
     * overlapping.
     */
    private void pollUsage() {
        new Thread(MilesGUI::pollUsageStatic, "MilesUsage-Thread").start();
    }

    /**
     * Posts the player name to the usage endpoint and applies left, limit, lock and reset time on
     * the client thread. The busy flag and timestamp are set before the network call so the frame
     * poller sees them at once.
     */
    private static void pollUsageStatic() {
        if (usageLoading) return;
        usageLoading = true;
        lastUsagePoll = System.currentTimeMillis();
        String player = getPlayerName();
        try {
            String body = "{\"mcUsername\":" + jsonString(player) + "}";
            URL url = URI.create(AUTH_URL + "usage").toURL();
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("User-Agent", "Mozilla/5.0");
            c.setDoOutput(true);
            c.setConnectTimeout(8000);
            c.setReadTimeout(10000);
            try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
            // Only a 200 response is parsed; other statuses just disconnect, leaving the fields
            // unchanged.
            if (c.getResponseCode() == 200) {
                String resp = readAll(c.getInputStream());
                String uj = extractJsonObject(resp, "usage");
                if (uj != null) {
                    int l = parseJsonInt(uj, "left");
                    int lim = parseJsonInt(uj, "limit");
                    long rms = parseJsonLong(uj, "resetInMs");
                    boolean lk = parseJsonBool(uj, "isLocked");
                    Minecraft mc = Minecraft.getInstance();
                    if (mc != null) mc.execute(() -> {
                        usageLeft = l; usageLimit = lim;
                        // A reset time is kept only while the service reports a lock; otherwise
                        // resetInMs goes back to -1 and the bar leaves countdown mode.
                        resetInMs = lk ? rms : -1;
                        rateLimited = lk;
                    });
                }
            } else c.disconnect();
        } catch (Exception e) {
            // Network or parse errors are only logged. The finally block clears the busy flag, and
            // because lastUsagePoll was already set, the next try waits a full interval.
            System.err.println("[MilesGUI] pollUsage: " + e.getMessage());
        } finally { usageLoading = false; }
    }

    // ── Deep Game Context Builder ─────────────────────────────────────────────
    static String buildGameContext() {
        // Builds a labelled plain-text snapshot of the player, inventory and world. Each part that
        // may fail sits in its own try block, so a failure drops only that part. The outer catch
        // returns a short message instead of throwing.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return "Context unavailable.";
            StringBuilder ctx = new StringBuilder();

            ctx.append("[MILES GAME CONTEXT — REAL-TIME SNAPSHOT]\n");

            // ── Account & Tier ────────────────────────────────────────────────
            ctx.append("Tier: ").append(AuthManager.getTier()).append("\n");

            // ── Server Info ───────────────────────────────────────────────────
            ServerData sd = mc.getCurrentServer();
            if (sd != null) {
                // The server label comes from detectServerType; an unrecognised host is reported
                // as the lowercased address.
                String serverType = detectServerType(sd.ip);
                ctx.append("Server: ").append(serverType).append(" (").append(sd.ip).append(") | Ping: ").append(sd.ping).append("ms\n");
            } else {
                ctx.append("Mode: Singleplayer or Main Menu\n");
            }
            // Extra gamemode detect from scoreboard
            String gm = detectGamemode();
            // The game mode line is added only when detectGamemode recognised a scoreboard title.
            if (!gm.equals("Unknown")) ctx.append("Game Mode: ").append(gm).append("\n");

            // Without a spawned player the context ends here, with no end marker and no world
            // section.
            if (mc.player == null) { ctx.append("Player: not spawned.\n"); return ctx.toString(); }
            Player p = mc.player;

            ctx.append("Username: ").append(p.getGameProfile().getName()).append("\n");
            try { if (mc.gameMode != null) ctx.append("Game Type: ").append(mc.gameMode.getPlayerMode().getName()).append("\n"); } catch (Exception ignored) {}

            // ── Vitals ────────────────────────────────────────────────────────
            float health  = p.getHealth();
            float maxH    = p.getMaxHealth();
            float absorp  = p.getAbsorptionAmount();
            int   food    = p.getFoodData().getFoodLevel();
            float satur   = p.getFoodData().getSaturationLevel();
            int   air     = p.getAirSupply();
            int   maxAir  = p.getMaxAirSupply();
            int   xpLevel = p.experienceLevel;
            float xpProg  = p.experienceProgress;
            boolean onFire = p.isOnFire();
            boolean inWater = p.isInWater();
            boolean inLava = p.isInLava();
            boolean swimming = p.isSwimming();
            boolean sprinting = p.isSprinting();
            boolean sneaking = p.isCrouching();
            boolean flying = p.getAbilities().flying;
            boolean onGround = p.onGround();

            ctx.append("\n=== PLAYER STATUS ===\n");
            // Health, maximum and absorption are formatted to one decimal; absorption is listed
            // only when above zero.
            ctx.append("Health: ").append(String.format("%.1f", health)).append("/").append(String.format("%.1f", maxH));
            if (absorp > 0) ctx.append(" | Absorption: ").append(String.format("%.1f", absorp));
            ctx.append("\n");
            ctx.append("Hunger: ").append(food).append("/20").append(" | Saturation: ").append(String.format("%.1f", satur)).append("\n");
            // Progress is a 0..1 fraction shown as a rounded percent, so 0.456 becomes 46%.
            ctx.append("XP: Level ").append(xpLevel).append(" (").append(Math.round(xpProg*100)).append("% to next)\n");
            // Air is reported only when below the maximum, that is, while the player is losing
            // breath.
            if (air < maxAir)  ctx.append("Air: ").append(air).append("/").append(maxAir).append(" (drowning risk!)\n");

            // Movement state
            StringBuilder state = new StringBuilder("State: ");
            if (onGround)  state.append("grounded ");
            if (sprinting) state.append("sprinting ");
            if (sneaking)  state.append("sneaking ");
            if (swimming)  state.append("swimming ");
            if (flying)    state.append("flying ");
            if (onFire)    state.append("ON FIRE ");
            if (inWater)   state.append("in water ");
            if (inLava)    state.append("IN LAVA ");
            // Trimming drops the trailing space. With no flags set, the line is just "State:".
            ctx.append(state.toString().trim()).append("\n");

            // ── Equipment ─────────────────────────────────────────────────────
            ctx.append("\n=== EQUIPMENT ===\n");
            appendItem(ctx, "Main Hand", p.getMainHandItem());
            appendItem(ctx, "Off Hand",  p.getOffhandItem());
            appendItem(ctx, "Helmet",    p.getItemBySlot(EquipmentSlot.HEAD));
            appendItem(ctx, "Chestplate",p.getItemBySlot(EquipmentSlot.CHEST));
            appendItem(ctx, "Leggings",  p.getItemBySlot(EquipmentSlot.LEGS));
            appendItem(ctx, "Boots",     p.getItemBySlot(EquipmentSlot.FEET));

            // ── Hotbar ────────────────────────────────────────────────────────
            ctx.append("\n=== HOTBAR ===\n");
            // Hotbar slots 0 to 8 are listed as 1 to 9, and the selected one is marked with an
            // asterisk.
            int selectedSlot = p.getInventory().selected;
            for (int slot = 0; slot < 9; slot++) {
                ItemStack item = p.getInventory().getItem(slot);
                if (!item.isEmpty()) {
                    ctx.append("[").append(slot+1).append("]");
                    if (slot == selectedSlot) ctx.append("*"); // selected
                    ctx.append(" ").append(item.getDisplayName().getString());
                    if (item.getCount() > 1) ctx.append(" x").append(item.getCount());
                    ctx.append("\n");
                }
            }

            // ── Inventory Sample ──────────────────────────────────────────────
            ctx.append("\n=== INVENTORY (notable items) ===\n");
            List<String> notableItems = new ArrayList<>();
            // Slots 9 to 35 are the main inventory. Only items whose lowercased name contains one
            // of the keywords, or that are enchanted, are listed, so a broad keyword like "block"
            // takes in many items.
            for (int i = 9; i < 36; i++) {
                ItemStack item = p.getInventory().getItem(i);
                if (!item.isEmpty()) {
                    String name = item.getDisplayName().getString().toLowerCase();
                    // Record notable/special items
                    if (name.contains("potion") || name.contains("apple") || name.contains("food")
                        || name.contains("sword") || name.contains("bow") || name.contains("arrow")
                        || name.contains("axe") || name.contains("pickaxe") || name.contains("tnt")
                        || name.contains("pearl") || name.contains("block") || item.isEnchanted()) {
                        notableItems.add(item.getDisplayName().getString() + (item.getCount()>1? " x"+item.getCount():""));
                    }
                }
            }
            if (notableItems.isEmpty()) {
                ctx.append("(nothing notable)\n");
            } else {
                notableItems.forEach(ni -> ctx.append("• ").append(ni).append("\n"));
            }

            // ── Active Effects ────────────────────────────────────────────────
            Collection<MobEffectInstance> effects = p.getActiveEffects();
            if (!effects.isEmpty()) {
                ctx.append("\n=== ACTIVE EFFECTS ===\n");
                for (MobEffectInstance eff : effects) {
                    // The amplifier is zero-based, so 0 means level 1 and the level is printed
                    // only from 2 up. Duration is in ticks, so 600 becomes 30 seconds.
                    int amp = eff.getAmplifier() + 1;
                    int sec = eff.getDuration() / 20;
                    // The readable name is taken from the description id with its namespace prefix
                    // and underscores removed.
                    String name = eff.getEffect().value().getDescriptionId()
                            .replace("effect.minecraft.", "").replace("_", " ");
                    ctx.append("• ").append(name).append(" ").append(amp>1?"(Lvl "+amp+") ":"").append("— ").append(sec).append("s remaining\n");
                }
            }

            // ── World Context ─────────────────────────────────────────────────
            if (mc.level != null) {
                ctx.append("\n=== WORLD ===\n");
                try { String dim = mc.level.dimension().location().getPath(); ctx.append("Dimension: ").append(dim).append("\n"); } catch (Exception ignored) {}

                // Coordinates & facing
                int px=(int)p.getX(), py=(int)p.getY(), pz=(int)p.getZ();
                // Normalises yaw into 0..360, so -90 becomes 270, which maps to East.
                float yaw = ((p.getYRot() % 360)+360)%360;
                String facing;
                // In the game's yaw convention, 0 faces +Z (south) and the angle grows toward -X
                // (west), giving four 90-degree sectors centred on each axis.
                if (yaw>=315||yaw<45) facing="South (+Z)";
                else if (yaw>=45&&yaw<135) facing="West (-X)";
                else if (yaw>=135&&yaw<225) facing="North (-Z)";
                else facing="East (+X)";
                float pitch = p.getXRot();

                ctx.append("Position: X=").append(px).append(", Y=").append(py).append(", Z=").append(pz).append("\n");
                // Negative pitch means looking up. Beyond 30 degrees either way the line says up
                // or down, otherwise level.
                ctx.append("Facing: ").append(facing).append(" | Pitch: ").append(String.format("%.1f", pitch)).append("° (")
                   .append(pitch<-30?"looking up":pitch>30?"looking down":"level").append(")\n");

                // Biome
                try {
                    Holder<Biome> biomeHolder = mc.level.getBiome(p.blockPosition());
                    String biome = biomeHolder.unwrapKey()
                            .map(k -> k.location().getPath().replace("_", " ")).orElse("unknown");
                    ctx.append("Biome: ").append(biome).append("\n");
                } catch (Exception ignored) {}

                // Light level
                try {
                    BlockPos bpos = p.blockPosition();
                    int skyLight   = mc.level.getBrightness(LightLayer.SKY, bpos);
                    int blockLight = mc.level.getBrightness(LightLayer.BLOCK, bpos);
                    // The reported light is the larger of sky and block light at the player's
                    // block.
                    int totalLight = Math.max(skyLight, blockLight);
                    boolean canSeeSky = mc.level.canSeeSky(bpos);
                    ctx.append("Light: ").append(totalLight).append(" (sky=").append(skyLight).append(", block=").append(blockLight).append(")")
                       .append(canSeeSky ? " | Open sky" : " | Sheltered").append("\n");
                    // The warning appears only at level 7 or below and only when the level is not
                    // day.
                    if (totalLight <= 7 && !mc.level.isDay()) ctx.append("WARNING: Low light — mob spawn risk!\n");
                } catch (Exception ignored) {}

                // Time
                long rawTime = mc.level.getDayTime();
                // Time of day is the tick within a 24000-tick day, and the day number counts from
                // 1. For example, 30000 gives tick 6000, afternoon, day 2.
                long time    = rawTime % 24000;
                String timeStr;
                if (time < 1000)       timeStr = "dawn";
                else if (time < 6000)  timeStr = "morning";
                else if (time < 12000) timeStr = "afternoon";
                else if (time < 13000) timeStr = "sunset";
                else if (time < 18000) timeStr = "evening/night";
                else                   timeStr = "deep night";
                int day = (int)(rawTime / 24000) + 1;
                ctx.append("Time: ").append(timeStr).append(" (tick ").append(time).append(", day ").append(day).append(")\n");

                // Moon phase
                try { int phase = mc.level.getMoonPhase(); String[] phases = {"Full Moon","Waning Gibbous","Last Quarter","Waning Crescent","New Moon","Waxing Crescent","First Quarter","Waxing Gibbous"}; ctx.append("Moon Phase: ").append(phase>=0&&phase<8?phases[phase]:"?").append("\n"); } catch (Exception ignored) {}

                // Weather
                if (mc.level.isThundering()) ctx.append("Weather: Thunderstorm\n");
                else if (mc.level.isRaining()) ctx.append("Weather: Raining\n");
                else ctx.append("Weather: Clear\n");

                // What they're looking at
                try {
                    // Describes the block or entity under the crosshair, if any.
                    HitResult hitResult = mc.hitResult;
                    if (hitResult instanceof BlockHitResult bhr) {
                        BlockPos lookPos = bhr.getBlockPos();
                        String blockName = mc.level.getBlockState(lookPos).getBlock().getName().getString();
                        ctx.append("Looking at: ").append(blockName).append(" at (").append(lookPos.getX()).append(",").append(lookPos.getY()).append(",").append(lookPos.getZ()).append(")\n");
                    } else if (hitResult instanceof EntityHitResult ehr) {
                        ctx.append("Looking at: ").append(ehr.getEntity().getName().getString()).append(" (entity)\n");
                    }
                } catch (Exception ignored) {}

                // Block below player
                try {
                    BlockPos below = p.blockPosition().below();
                    String belowBlock = mc.level.getBlockState(below).getBlock().getName().getString();
                    ctx.append("Block below feet: ").append(belowBlock).append("\n");
                } catch (Exception ignored) {}

                // ── Nearby Entities ───────────────────────────────────────────
                try {
                    // The search area is the player's box grown by 24 in each direction, so it is
                    // a cube rather than a sphere. Players are left out here and listed
                    // separately.
                    List<Entity> nearby = mc.level.getEntities(p, p.getBoundingBox().inflate(24), e -> !(e instanceof Player));
                    if (!nearby.isEmpty()) {
                        ctx.append("\n=== NEARBY ENTITIES (24-block radius) ===\n");
                        // Only the 12 nearest are listed, each with a hostile, passive or neutral
                        // tag from its class, and health when it is a living entity.
                        nearby.stream().sorted((a,b) -> Double.compare(a.distanceTo(p), b.distanceTo(p))).limit(12).forEach(e -> {
                            String type = e instanceof Monster ? "hostile" : e instanceof Animal ? "passive" : "neutral";
                            ctx.append("• ").append(e.getName().getString()).append(" [").append(type).append("]");
                            ctx.append(" — ").append(String.format("%.1f", e.distanceTo(p))).append("m");
                            if (e instanceof LivingEntity le) ctx.append(" HP:").append(String.format("%.1f", le.getHealth())).append("/").append(String.format("%.1f", le.getMaxHealth()));
                            ctx.append("\n");
                        });
                    }
                } catch (Exception ignored) {}

                // Nearby players
                try {
                    // Other players within 32 blocks are listed with their distance; the local
                    // player is skipped by identity.
                    List<AbstractClientPlayer> players = mc.level.players();
                    List<String> nearbyPlayers = new ArrayList<>();
                    for (AbstractClientPlayer pl : players) {
                        if (pl != p && pl.distanceTo(p) < 32) {
                            nearbyPlayers.add(pl.getGameProfile().getName() + " (" + String.format("%.1f", pl.distanceTo(p)) + "m)");
                        }
                    }
                    if (!nearbyPlayers.isEmpty()) {
                        ctx.append("\n=== NEARBY PLAYERS ===\n");
                        nearbyPlayers.forEach(np -> ctx.append("• ").append(np).append("\n"));
                    }
                } catch (Exception ignored) {}

                // ── Scoreboard / Objectives ───────────────────────────────────
                try {
                    // The header is always written; each objective's title is listed with
                    // formatting codes stripped, or a placeholder when there are none.
                    ctx.append("\n=== SCOREBOARD ===\n");
                    boolean anyObj = false;
                    for (Objective obj : mc.level.getScoreboard().getObjectives()) {
                        String objName = ChatFormatting.stripFormatting(obj.getDisplayName().getString());
                        ctx.append("[").append(objName).append("]\n");
                        anyObj = true;
                    }
                    if (!anyObj) ctx.append("(no active scoreboard)\n");
                } catch (Exception ignored) {}
            }

            // Closing marker for the full context; the early no-player return leaves it off.
            ctx.append("\n[END OF CONTEXT]");
            return ctx.toString();
        } catch (Exception e) {
            return "Context unavailable: " + e.getMessage();
        }
    }

    /**
     * Writes one equipment line: the name and count, durability for damageable items, and
     * enchantments. For example, max 250 with 220 damage leaves 30, which is 12%, below 15, so the
     * low-durability mark is added.
     */
    private static void appendItem(StringBuilder ctx, String slot, ItemStack item) {
        if (item == null || item.isEmpty()) { ctx.append(slot).append(": (empty)\n"); return; }
        ctx.append(slot).append(": ").append(item.getDisplayName().getString());
        if (item.getCount() > 1) ctx.append(" x").append(item.getCount());
        if (item.isDamageableItem()) {
            int remaining = item.getMaxDamage() - item.getDamageValue();
            int max = item.getMaxDamage();
            // Integer percent, rounded down; a zero maximum is reported as 100 to avoid dividing
            // by zero.
            int pct = max > 0 ? (remaining * 100 / max) : 100;
            ctx.append(" [dur ").append(remaining).append("/").append(max).append(" (").append(pct).append("%)]");
            if (pct < 15) ctx.append(" ⚠ LOW DURABILITY");
        }
        // Enchantments
        try {
            ItemEnchantments enchants = item.getEnchantments();
            if (!enchants.isEmpty()) {
                ctx.append(" {");
                StringBuilder eb = new StringBuilder();
                // Enchantments are joined with commas, and a level is printed only when above 1.
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchants.entrySet()) {
                    if (eb.length() > 0) eb.append(", ");
                    int lvl = entry.getIntValue();
                    eb.append(entry.getKey().value().description().getString());
                    if (lvl > 1) eb.append(" ").append(lvl);
                }
                ctx.append(eb).append("}");
            }
        } catch (Exception ignored) {}
        // The newline is written even if the enchantment block failed, so the next slot starts on
        // its own line.
        ctx.append("\n");
    }

    // ── Chat helpers ──────────────────────────────────────────────────────────
    static void addBot(String msg) {
        // Null or empty text is ignored, and text is trimmed. Resetting the scroll target to 0
        // scrolls the view back to the newest message.
        if (msg != null && !msg.isEmpty()) {
            history.add(new ChatMessage(msg.trim(), true));
            scrollTargetF = 0;
        }
    }
    /**
     * Same rules as addBot, with the message marked as from the user so it is right-aligned.
     */
    static void addUser(String msg) {
        if (msg != null && !msg.isEmpty()) {
            history.add(new ChatMessage(msg.trim(), false));
            scrollTargetF = 0;
        }
    }

    // ── Game state helpers ────────────────────────────────────────────────────
    private static String getPlayerName() {
        // Falls back to "Player" when no player exists or the lookup throws, so request bodies and
        // labels always have a name.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.player == null) return "Player";
            return mc.player.getGameProfile().getName();
        } catch (Exception e) { return "Player"; }
    }

    private static String getTierLabel() {
        // Maps the tier string to a header label; any value other than "pro" or "advanced" shows
        // as Free.
        switch (AuthManager.getTier()) {
            case "pro":      return "★ PRO";
            case "advanced": return "⚡ ADV";
            default:         return "Free";
        }
    }
    /**
     * Colours for the same tiers as getTierLabel, with the dim colour for everything else.
     */
    private static int getTierColor() {
        switch (AuthManager.getTier()) {
            case "pro":      return 0xFFB0A0FF;
            case "advanced": return 0xFFFBBF24;
            default:         return 0xFF7878A0;
        }
    }

    /**
     * Returns "Singleplayer" when there is no current server, and an empty string if the lookup
     * throws.
     */
    private static String detectServerName() {
        try {
            Minecraft mc = Minecraft.getInstance();
            ServerData sd = mc.getCurrentServer();
            if (sd == null) return "Singleplayer";
            return detectServerType(sd.ip);
        } catch (Exception e) { return ""; }
    }

    /**
     * Matches known server hostnames by substring on the lowercased address, in the order written.
     * The first match wins, and an unmatched address is returned lowercased.
     */
    private static String detectServerType(String ip) {
        ip = ip.toLowerCase();
        if (ip.contains("hypixel"))    return "Hypixel";
        if (ip.contains("mineplex"))   return "Mineplex";
        if (ip.contains("cubecraft"))  return "CubeCraft";
        if (ip.contains("blocksmc"))   return "BlocksMC";
        if (ip.contains("minemen")||ip.contains("mmc")) return "Minemen";
        if (ip.contains("wynncraft"))  return "Wynncraft";
        if (ip.contains("2b2t"))       return "2b2t";
        if (ip.contains("pvpland"))    return "PvPLand";
        if (ip.contains("faithfulmc")) return "FaithfulMC";
        return ip; // just return IP if unknown
    }

    /**
     * Scans scoreboard objectives in order and returns the label for the first keyword found in a
     * stripped, lowercased title. Within one title the keyword checks also run in order, so a
     * title containing several keywords gets the earliest one.
     */
    private static String detectGamemode() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return "Unknown";
            for (Objective obj : mc.level.getScoreboard().getObjectives()) {
                String raw = ChatFormatting.stripFormatting(obj.getDisplayName().getString()).toLowerCase();
                if (raw.contains("bedwars")||raw.contains("bed wars")) return "BedWars";
                if (raw.contains("skywars")||raw.contains("sky wars")) return "SkyWars";
                if (raw.contains("murder"))   return "Murder Mystery";
                if (raw.contains("duels"))    return "Duels";
                if (raw.contains("skyblock")) return "SkyBlock";
                if (raw.contains("uhc"))      return "UHC";
                if (raw.contains("sumo"))     return "Sumo Duels";
                if (raw.contains("speed"))    return "Speed UHC";
                if (raw.contains("arcade"))   return "Arcade";
                if (raw.contains("blitz"))    return "Blitz SG";
                if (raw.contains("pit"))      return "The Pit";
            }
        } catch (Exception ignored) {}
        return "Unknown";
    }

    /**
     * SimpleSoundInstance.forUI takes pitch before volume, the reverse of this method's
     * parameters, so they are passed swapped on purpose. Any error is ignored.
     */
    private static void playSound(SoundEvent event, float volume, float pitch) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                // Play on the client thread
                mc.execute(() ->
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, volume))
                );
            }
        } catch (Exception ignored) {}
    }

    // ── Basic JSON helpers ────────────────────────────────────────────────────
    private static String jsonString(String s) {
        // Backslashes are escaped first so the backslashes added for quotes and control characters
        // are not doubled. Quotes, newline, carriage return and tab are escaped, and the whole
        // value is wrapped in quotes.
        return "\""+s.replace("\\","\\\\").replace("\"","\\\"")
                .replace("\n","\\n").replace("\r","\\r").replace("\t","\\t")+"\"";
    }
    /**
     * Finds the key, skips to the value, and if it starts with a brace returns text up to the
     * matching close brace by counting depth. For example, "usage": {"left":3} returns {"left":3}.
     * It returns null when the key is missing or the value is not an object.
     */
    private static String extractJsonObject(String json, String key) {
        try {
            int idx = json.indexOf("\""+key+"\""); if (idx==-1) return null;
            int col = json.indexOf(':',idx); if (col==-1) return null;
            int s = col+1; while (s<json.length()&&Character.isWhitespace(json.charAt(s))) s++;
            if (s>=json.length()||json.charAt(s)!='{') return null;
            int d=0, start=s;
            for (int i=s;i<json.length();i++) {
                char c=json.charAt(i);
                if (c=='{') d++; else if (c=='}') { if (--d==0) return json.substring(start,i+1); }
            }
        } catch (Exception ignored) {}
        return null;
    }
    /**
     * Reads the run of digits and minus signs after the key's colon. A missing key, null, or no
     * digits gives -1, so -1 also stands for absent. A decimal stops at the point, so 3.5 reads as
     * 3.
     */
    private static int parseJsonInt(String json, String key) {
        try {
            int idx = json.indexOf("\""+key+"\""); if (idx==-1) return -1;
            int col = json.indexOf(':',idx); if (col==-1) return -1;
            int s = col+1; while (s<json.length()&&Character.isWhitespace(json.charAt(s))) s++;
            if (json.startsWith("null",s)) return -1;
            StringBuilder num=new StringBuilder();
            for (int i=s;i<json.length();i++) { char c=json.charAt(i); if (Character.isDigit(c)||c=='-') num.append(c); else break; }
            return num.length()>0?Integer.parseInt(num.toString()):-1;
        } catch (Exception e) { return -1; }
    }
    /**
     * Same scan as parseJsonInt but parsed as long, needed for millisecond reset times that can
     * exceed int range.
     */
    private static long parseJsonLong(String json, String key) {
        try {
            int idx = json.indexOf("\""+key+"\""); if (idx==-1) return -1;
            int col = json.indexOf(':',idx); if (col==-1) return -1;
            int s = col+1; while (s<json.length()&&Character.isWhitespace(json.charAt(s))) s++;
            if (json.startsWith("null",s)) return -1;
            StringBuilder num=new StringBuilder();
            for (int i=s;i<json.length();i++) { char c=json.charAt(i); if (Character.isDigit(c)||c=='-') num.append(c); else break; }
            return num.length()>0?Long.parseLong(num.toString()):-1L;
        } catch (Exception e) { return -1L; }
    }
    /**
     * True only when the value starts with the literal true; a missing key or any other value
     * gives false.
     */
    private static boolean parseJsonBool(String json, String key) {
        try {
            int idx = json.indexOf("\""+key+"\""); if (idx==-1) return false;
            int col = json.indexOf(':',idx); if (col==-1) return false;
            int s = col+1; while (s<json.length()&&Character.isWhitespace(json.charAt(s))) s++;
            return json.startsWith("true",s);
        } catch (Exception e) { return false; }
    }
    /**
     * Finds the first "content" key; ci+9 moves past the 9 characters of the quoted key before
     * looking for the colon. It reads the string value up to the first unescaped quote, turning
     * the common escapes back into characters, then trims it.
     */
    private static String extractGroqContent(String json) {
        try {
            int ci = json.indexOf("\"content\""); if (ci==-1) return "";
            int col = json.indexOf(':',ci+9); if (col==-1) return "";
            int s = col+1; while (s<json.length()&&Character.isWhitespace(json.charAt(s))) s++;
            if (s>=json.length()||json.charAt(s)!='"') return "";
            s++; StringBuilder r=new StringBuilder();
            for (int i=s;i<json.length();i++) {
                char c=json.charAt(i);
                if (c=='\\'&&i+1<json.length()) {
                    i++; char n=json.charAt(i);
                    switch(n) {
                        case '"'  -> r.append('"');
                        case 'n'  -> r.append('\n');
                        case 'r'  -> r.append('\r');
                        case 't'  -> r.append('\t');
                        case '\\' -> r.append('\\');
                        default   -> r.append(n);
                    }
                } else if (c=='"') break;
                else r.append(c);
            }
            return r.toString().trim();
        } catch (Exception e) { return ""; }
    }
    /**
     * Shows the two largest units. For example, 3725000 ms is "1h 2m", 65000 ms is "1m 5s", and
     * any value of 0 or below is "soon".
     */
    private static String formatMs(long ms) {
        if (ms<=0) return "soon";
        long h=ms/3600000, m=(ms%3600000)/60000, s=(ms%60000)/1000;
        if (h>0) return h+"h "+m+"m"; if (m>0) return m+"m "+s+"s"; return s+"s";
    }
    /**
     * Reads the whole stream as UTF-8 and closes it, dropping line breaks, which is harmless for
     * the JSON bodies read here.
     */
    private static String readAll(InputStream is) throws IOException {
        StringBuilder sb=new StringBuilder();
        try (BufferedReader br=new BufferedReader(new InputStreamReader(is,StandardCharsets.UTF_8))) {
            String l; while ((l=br.readLine())!=null) sb.append(l);
        }
        return sb.toString();
    }
}

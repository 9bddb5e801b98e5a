/*
 * Client entry point that registers its instance methods on the NeoForge game event bus and
 * coordinates login gating, the sidebar GUI and title-screen hooks. On the first menu tick it
 * loads saved credentials and, for a paid tier, confirms them on a worker thread, which sets a
 * shared in-flight flag that pauses tick handling. After that, every tick either forwards the
 * token entry screen, leaving any world first, or lets the logo and auto-tip engines run. Right
 * Shift cycles the static sidebarState, which the overlay renderer reads. Death events feed the
 * logo controller.
 */
package com.brarotro.client;

import com.brarotro.client.auth.AuthManager;
import com.brarotro.client.auth.TokenEntryScreen;
import com.brarotro.client.gui.AutoTipEngine;
import com.brarotro.client.gui.LogoEmotionController;
import com.brarotro.client.gui.MilesGUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@Mod("sadfriendsclient")
public class BraroTroClient {

    /**
     * Right Shift moves HIDDEN to ACTIVE (MilesGUI open), ACTIVE to PASSIVE (screen closed) and
     * PASSIVE back to HIDDEN; onRenderGui draws the overlay in every state except ACTIVE.
     */
    public enum SidebarState { HIDDEN, ACTIVE, PASSIVE }
    public static SidebarState sidebarState = SidebarState.HIDDEN;

    // ── Auth state ─────────────────────────────────────────────────────────────
    private static volatile boolean authCheckStarted  = false;
    /**
     * Set on the client thread and cleared by the check thread, so it is volatile for the tick
     * handler to see the change.
     */
    private static volatile boolean authCheckInFlight = false;

    public BraroTroClient(IEventBus modEventBus) {
        System.out.println("[MilesAI] Initializing...");
        // Registering on the game bus rather than the mod bus is what delivers the tick, input,
        // render, screen and death events below.
        NeoForge.EVENT_BUS.register(this);
        System.out.println("[MilesAI] Done. Press Right Shift in-game to open Miles AI.");
    }

    // ── Main tick ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Kick off auth check exactly once on the first title-screen tick
        if (!authCheckStarted && mc.level == null && mc.player == null) {
            // A null level and player means no world is loaded; handleInitialAuth sets
            // authCheckStarted itself, so this runs only once.
            handleInitialAuth();
        }

        // Block everything while the auth HTTP call is running
        if (authCheckInFlight) return;

        // Exceptions are swallowed so a failure here cannot skip the auth enforcement further
        // down; this runs before authentication is checked.
        try { LogoEmotionController.tick(mc); } catch (Exception ignored) {}

        // Auto-tip only runs once authenticated
        if (AuthManager.isAuthenticated()) {
            try { AutoTipEngine.tick(mc); } catch (Exception ignored) {}
        }

        // Skip while a world is loading but the player doesn't exist yet
        if (mc.level != null && mc.player == null) return;

        if (!AuthManager.isAuthenticated()) {
            // Skipping when the token screen is already showing keeps it from being rebuilt every
            // tick, which would reset what the user typed.
            if (!(mc.screen instanceof TokenEntryScreen)) {
                if (mc.level != null) safeExitWorld();
                mc.setScreen(new TokenEntryScreen());
            }
            return;
        }

        // AuthManager's five-minute tier refresh sets cachedValid false when the server check
        // fails; clearing credentials also drops authenticated, so from the next tick the branch
        // above keeps the token screen up.
        if (!AuthManager.isCachedValid()) {
            AuthManager.clearCredentials();
            if (mc.level != null) safeExitWorld();
            mc.setScreen(new TokenEntryScreen());
        }
    }

    @SubscribeEvent
    public void onEntityDeath(LivingDeathEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // The world's server posts deaths with its own copies of the entities: match by UUID.
        if (!(event.getEntity() instanceof Player)
                && event.getSource().getEntity() != null
                && mc.player.getUUID().equals(event.getSource().getEntity().getUUID())) {
            // Counts only non-player victims whose damage source is the local player, e.g. a
            // zombie killed by this client's player.
            LogoEmotionController.onMobKilled();
        }
        if (event.getEntity() instanceof Player
                && mc.player.getUUID().equals(event.getEntity().getUUID())) {
            // Fires when the dying player is the local player, matched by UUID as above.
            LogoEmotionController.onPlayerDied();
        }
    }

    // ── Input ──────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onKeyInput(InputEvent.Key event) {
        if (!AuthManager.isAuthenticated()) return;
        // Action 1 is a GLFW press, so releases and key repeats do not cycle the state.
        if (event.getAction() != 1) return;
        // 344 is GLFW's key code for Right Shift, the key named in the startup message.
        if (event.getKey() != 344) return;

        Minecraft mc = Minecraft.getInstance();
        switch (sidebarState) {
            case HIDDEN:
                // startOpen runs before the screen is set, so MilesGUI is prepared before its
                // first frame.
                MilesGUI.startOpen();
                mc.setScreen(new MilesGUI());
                sidebarState = SidebarState.ACTIVE;
                break;
            case ACTIVE:
                // Only the screen closes; PASSIVE is not ACTIVE, so onRenderGui keeps drawing the
                // overlay.
                mc.setScreen(null);
                sidebarState = SidebarState.PASSIVE;
                break;
            case PASSIVE:
                // No screen change happens here; the overlay is still drawn in HIDDEN, and
                // startClose is the only call made.
                MilesGUI.startClose();
                sidebarState = SidebarState.HIDDEN;
                break;
        }
    }

    // ── Render ──────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // While MilesGUI is the open screen, it draws itself, so the HUD overlay is skipped.
        if (mc.screen instanceof MilesGUI) return;
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        if (sidebarState != SidebarState.ACTIVE) {
            MilesGUI.renderOverlay(
                event.getGuiGraphics(), w, h);
        }
    }

    // ── Title screen button ─────────────────────────────────────────────────────

    @SubscribeEvent
    public void onTitleScreenInit(
            ScreenEvent.Init.Post event) {
        // The pattern variable binds the title screen so its width can place the button.
        if (!(event.getScreen() instanceof TitleScreen screen))
            return;
        // The button is 80 wide at width minus 90, leaving a 10-pixel right margin that matches
        // its 10-pixel top offset; it opens the token screen whatever the auth state.
        event.addListener(
            Button.builder(
                    Component.literal("★ Upgrade"),
                    btn -> Minecraft.getInstance()
                             .setScreen(new TokenEntryScreen())
                ).pos(screen.width - 90, 10).size(80, 20).build());
    }

    // ── Auth ────────────────────────────────────────────────────────────────────

    /** Called once on first title-screen tick. Reads disk synchronously and,
     *  for a saved paid tier, confirms it with one background HTTP call. */
    private void handleInitialAuth() {
        if (authCheckStarted) return;
        authCheckStarted = true;

        // A missing or unreadable file, or one with no username, leaves the user to log in again
        // through the token screen.
        if (!AuthManager.loadFromDisk()) {
            AuthManager.clearCredentials();
            Minecraft.getInstance().setScreen(new TokenEntryScreen());
            return;
        }

        final String user = AuthManager.getSavedMcUsername();
        final String tier = AuthManager.getTier();

        // A saved username with tier "free" or any unknown tier is treated as not logged in and
        // wiped.
        if (!isPaidTier(tier)) {
            AuthManager.clearCredentials();
            Minecraft.getInstance().setScreen(new TokenEntryScreen());
            return;
        }

        // Hold off tick handling until the server confirms the saved tier
        authCheckInFlight = true;
        // Runs off the client thread because checkRegisteredTier can take up to three attempts
        // with 12 s connect and 20 s read timeouts.
        new Thread(() -> {
            try {
                String serverTier = AuthManager.checkRegisteredTier(user);
                // Session state and screens are changed back on the client thread through execute.
                Minecraft.getInstance().execute(() -> {
                    if (isPaidTier(serverTier)) {
                        // A confirmed tier from the server replaces the saved one and starts the
                        // heartbeat and refresh service.
                        AuthManager.recoverSessionWithTier(user, serverTier);
                        // Only clear the screen if the token screen is currently active.
                        if (Minecraft.getInstance().screen instanceof TokenEntryScreen) {
                            Minecraft.getInstance().setScreen(null);
                        }
                    } else {
                        // Tier not confirmed — wipe the saved credentials
                        AuthManager.clearCredentials();
                        Minecraft.getInstance().setScreen(new TokenEntryScreen());
                    }
                });
            } finally {
                // The finally block clears the flag even if the check throws, so ticks resume
                // either way.
                authCheckInFlight = false;
            }
        }, "MilesAI-InitCheck").start();
    }

    public static boolean isPaidTier(String tier) {
        // The match is exact and case-sensitive; null or "Pro" returns false.
        return "pro".equals(tier) || "advanced".equals(tier);
    }

    /**
     * Disconnects from the current world and returns to the title screen.
     */
    private void safeExitWorld() {
        // Errors are logged and not rethrown, so the caller still goes on to show the token
        // screen.
        try {
            Minecraft.getInstance()
                      .disconnect(new TitleScreen(), true);
        } catch (Exception e) {
            System.err.println("[MilesAI] safeExitWorld: " + e.getMessage());
        }
    }
}

/*
 * Drives an animated circular logo that moves around the screen and changes expression to match
 * the player's situation. tick, called from the game side, reads world and player state, picks one
 * Emotion by a fixed order of checks, and sets a screen target for it. tick also starts a daemon
 * thread on first use that runs tickPhysics about every millisecond, pulling posX/posY toward the
 * target with a damped spring and adding wall-clock shake and bounce. render is called each frame
 * and draws the latest position as a circle, an optional ghost trail, a face or eye marks, and a
 * glow ring. All state is static and shared across these paths, with volatile fields carrying
 * targets, position and emotion between threads. Until tick first runs, no physics thread exists
 * and the logo stays at its starting point (20, 20).
 */
package com.brarotro.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.BlockHitResult;

/**
 * ╔══════════════════════════════════════════════════════════════════════════════╗
 * ║                      MILES LOGO EMOTION CONTROLLER                           ║
 * ║                                                                              ║
 * ║  Physics runs on a DEDICATED daemon thread at ~1000 Hz, independent of      ║
 * ║  the render frame rate.                                                      ║
 * ║                                                                              ║
 * ║  tick(mc)    — game side        → parses game state, sets target            ║
 * ║  tickPhysics — physics thread   → spring physics, shake, bounce             ║
 * ║  render(…)   — called every frame → reads latest posX/posY                  ║
 * ╚══════════════════════════════════════════════════════════════════════════════╝
 */
public class LogoEmotionController {

    // ──────────────────────────────────────────────────────────────────────────
    // Emotions
    // ──────────────────────────────────────────────────────────────────────────

    public enum Emotion {
        /**
         * Constant order carries no meaning here: which emotion wins is fixed only by the order of
         * checks in detectEmotion.
         */
        RELAXED,
        CURIOUS,
        WATCHING,
        FIGHTING,
        SCARED,
        HAPPY,
        EXCITED,
        WORRIED,
        BORED,
        CELEBRATING,
        DROWNING,
        PANICKING,
        ANGRY,
        SAD,
        SLEEPY,
        SURPRISED,
        SMUG,
        CONFUSED,
        DETERMINED
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Motion trail ring buffer  (written by game tick, read by render thread)
    // ──────────────────────────────────────────────────────────────────────────

    private static final int      TRAIL_LEN = 14;
    /**
     * Ring buffer of the last 14 spring positions, one sample per tick; trailHead is the slot
     * written next, so the newest sample sits at trailHead - 1.
     */
    private static final float[]  TRAIL_X   = new float[TRAIL_LEN];
    private static final float[]  TRAIL_Y   = new float[TRAIL_LEN];
    private static int   trailHead  = 0;
    /**
     * Smoothed spring speed in GUI pixels per 50 ms reference tick, matching the units of
     * velX/velY; render uses it to decide whether to draw the trail and how long to make it.
     */
    private static float trailSpeed = 0f;

    // ──────────────────────────────────────────────────────────────────────────
    // Spring physics constants
    //
    // Tuned in "units per 50ms reference tick"; the physics thread scales
    // them by (dtMs / 50) to be frame-rate independent.
    //
    // SPRING_K    — higher = snappier follow  (0.00–1.0)
    // DAMPING     — lower  = less lag/bounce  (0.00–1.0)
    // ──────────────────────────────────────────────────────────────────────────

    private static final float SPRING_K  = 0.065f;
    /**
     * Worked step at 1 ms: dt = 0.02, so the velocity keeps 0.74^0.02 ≈ 0.9940 of itself and gains
     * 0.065 * 0.02 = 0.0013 of the distance to the target.
     */
    private static final float DAMPING   = 0.74f;

    // ──────────────────────────────────────────────────────────────────────────
    // State  — written by physics thread, read by render thread
    // ──────────────────────────────────────────────────────────────────────────

    private static volatile float posX = 20f, posY = 20f;
    /**
     * Velocity in pixels per 50 ms reference tick, written only by tickPhysics; tick also reads it
     * to feed trailSpeed.
     */
    private static volatile float velX = 0f,  velY = 0f;
    /**
     * Written by updateTarget on the game side and read by the physics thread; volatile so a new
     * target becomes visible to that thread.
     */
    private static volatile float targetX = 20f, targetY = 20f;

    /**
     * Set by tick; read by the physics thread in updateShake/updateBounce and by every drawing
     * method.
     */
    private static volatile Emotion current       = Emotion.RELAXED;
    private static          long    emotionChangedAt = 0L;

    /**
     * Blend from eye-only look (0) to full face (1), eased in tick and snapped to exactly 0 or 1
     * near the ends.
     */
    private static volatile float faceTransition = 0f;

    // Blink — written by game tick
    private static volatile float blinkT      = 0f;
    /**
     * Wall-clock time after which the next blink may begin.
     */
    private static          long  nextBlinkMs = 0L;
    /**
     * True for the four ticks a blink lasts, while blinkT climbs in steps of 0.25.
     */
    private static          boolean blinking  = false;

    // Shake & bounce — written by physics thread
    private static volatile float shakeX = 0f, shakeY = 0f;
    /**
     * Vertical offset added only to Y in getCY; negative values lift the logo.
     */
    private static volatile float bounceOffset = 0f;

    // Eye intensity & glow — written by game tick
    private static float  eyeIntensity = 0f;
    /**
     * Sine mapped to 0..1 with a period of 2π·380 ms ≈ 2.4 s, recomputed each tick and used to
     * pulse glow and eye alpha.
     */
    private static volatile float glowPulse  = 0f;

    // Tip display — written and read by game tick
    private static volatile long  tipVisibleUntil = 0L;
    /**
     * Raised by notifyTipVisible; while it is set and an anchor exists, updateTarget parks the
     * logo at the anchor instead of following the emotion.
     */
    public  static volatile boolean tipVisible    = false;
    /**
     * Negative means no anchor has been captured for the current tip; tick fills it from the
     * logo's position once the tip appears.
     */
    private static float          tipAnchorX      = -1f;
    private static float          tipAnchorY      = -1f;

    /**
     * Keeps the tip flag alive for 200 ms only, so the caller has to keep calling this while the
     * tip stays up; once 200 ms pass without a call, tick clears the flag and the anchor.
     */
    public static void notifyTipVisible() {
        tipVisibleUntil = System.currentTimeMillis() + 200L;
        tipVisible = true;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Game state tracking
    // ──────────────────────────────────────────────────────────────────────────

    private static float lastHealthF    = 20f;
    /**
     * Set by onMobKilled; detectEmotion gives CELEBRATING for 2.2 s after it and then HAPPY until
     * 5 s.
     */
    private static long  lastKillTime   = 0L;
    /**
     * Last damage time, from onPlayerDamaged; drives DETERMINED (2.5 s) and FIGHTING (3.5 s)
     * choices.
     */
    private static long  lastDamageTime = 0L;
    /**
     * detectEmotion returns SAD for 6 s after this, unless fire, lava, low health or drowning win
     * first.
     */
    private static long  lastDeathTime  = 0L;
    /**
     * While RELAXED, a new random drift point is picked once now passes this time.
     */
    private static long  nextDriftTime  = 0L;
    /**
     * Base Y of the current RELAXED drift point; updateTarget adds a small sine wobble to it each
     * tick.
     */
    private static float driftY         = 20f;
    /**
     * Starts at class load, so SLEEPY needs 30 s without movement even right after startup.
     */
    private static long  lastMoveTime   = System.currentTimeMillis();
    /**
     * Start of the surprise window, set when hostiles suddenly appear close; also times the
     * SURPRISED bounce jolt.
     */
    private static long  surprisedTime  = 0L;
    /**
     * Hostile count from the previous detectEmotion call, used to spot a jump up from zero.
     */
    private static int   lastHostileCount = 0;
    /**
     * Hits counted inside a window that opens at its first hit; three or more within 2.5 s of that
     * start give ANGRY.
     */
    private static int   recentHitCount   = 0;
    private static long  hitWindowStart   = 0L;

    // ──────────────────────────────────────────────────────────────────────────
    // Dedicated physics thread
    // ──────────────────────────────────────────────────────────────────────────

    private static Thread  physicsThread  = null;
    /**
     * Loop condition of physicsLoop; set to true before each new thread starts so the loop does
     * not exit at once.
     */
    private static volatile boolean physicsRunning = false;

    // ──────────────────────────────────────────────────────────────────────────
    // Helpers
    // ──────────────────────────────────────────────────────────────────────────

    public static Emotion getEmotion() { return current; }
    /**
     * Final X for drawing: spring position plus shake.
     */
    public static float getCX()        { return posX + shakeX; }
    /**
     * Final Y for drawing: spring position plus shake and bounce.
     */
    public static float getCY()        { return posY + shakeY + bounceOffset; }

    // ──────────────────────────────────────────────────────────────────────────
    // Notifications
    // ──────────────────────────────────────────────────────────────────────────

    public static void onMobKilled()       { lastKillTime   = System.currentTimeMillis(); }
    /**
     * Called both from outside and from detectEmotion when health drops. The window is anchored at
     * its first hit, not sliding: hits at T, T+1000 and T+1900 count 1, 2, 3, but a hit at T+2100
     * resets the count to 1.
     */
    public static void onPlayerDamaged() {
        long now = System.currentTimeMillis();
        lastDamageTime = now;
        if (now - hitWindowStart > 2000) { recentHitCount = 1; hitWindowStart = now; }
        else recentHitCount++;
    }
    /**
     * Clearing the hit count stops ANGRY from following a death once the SAD period ends.
     */
    public static void onPlayerDied()      { lastDeathTime = System.currentTimeMillis(); recentHitCount = 0; }

    // ──────────────────────────────────────────────────────────────────────────
    // tick() — game logic
    // Sets target position, detects emotion, starts physics thread if needed.
    // ──────────────────────────────────────────────────────────────────────────

    public static void tick(Minecraft mc) {
        // Starts the physics thread on the first call and again whenever the old thread has
        // stopped.
        ensurePhysicsThread();

        long now = System.currentTimeMillis();

        // Expire tip flag
        if (tipVisible && now > tipVisibleUntil) {
            // Tip has not been renewed within 200 ms; drop it and forget the anchor so the next
            // tip captures a fresh position.
            tipVisible = false;
            tipAnchorX = -1f; tipAnchorY = -1f;
        }
        // First tick of a tip: freeze the anchor at the logo's current spring position (without
        // shake or bounce).
        if (tipVisible && tipAnchorX < 0) {
            tipAnchorX = posX; tipAnchorY = posY;
        }

        // Detect and apply emotion change
        Emotion detected = detectEmotion(mc, now);
        // emotionChangedAt only moves on a real change, so it marks when the present emotion
        // began.
        if (detected != current) {
            current          = detected;
            emotionChangedAt = now;
        }

        // Update physics target (reads game window + player state)
        if (mc.getWindow() != null)
            updateTarget(mc, now);

        // ── Trail ──────────────────────────────────────────────────────────────
        float spd = (float) Math.sqrt(velX * velX + velY * velY);
        // Exponential moving average keeping 72% of the old value. Example: a steady speed of 10
        // from 0 gives 2.8, then 4.82, then about 6.27.
        trailSpeed = trailSpeed * 0.72f + spd * 0.28f;
        // The trail stores raw spring positions without shake or bounce, sampled once per tick
        // rather than per physics step.
        TRAIL_X[trailHead] = posX;
        TRAIL_Y[trailHead] = posY;
        // Advance and wrap; after 14 ticks the oldest sample is overwritten.
        trailHead = (trailHead + 1) % TRAIL_LEN;

        // ── Face transition ────────────────────────────────────────────────────
        float faceTarget = shouldShowFace(current) ? 1f : 0f;
        // Closes 14% of the gap each tick; going from 0 to 1 it passes 0.995 and snaps to 1 after
        // about 36 ticks, since 0.86^36 < 0.005.
        faceTransition += (faceTarget - faceTransition) * 0.14f;
        // Snapping lets other code test for exactly 0 or 1 instead of chasing a value that never
        // quite arrives.
        if (faceTransition < 0.005f) faceTransition = 0f;
        if (faceTransition > 0.995f) faceTransition = 1f;

        // Eye intensity
        boolean intense = current == Emotion.FIGHTING || current == Emotion.PANICKING
            || current == Emotion.SCARED || current == Emotion.WATCHING
            || current == Emotion.ANGRY || current == Emotion.SURPRISED
            || current == Emotion.DETERMINED;
        // Eases 12% per tick toward 1 for the tense emotions listed and toward 0 otherwise;
        // drawEyeExpression scales red eye alpha with it.
        eyeIntensity += ((intense ? 1f : 0f) - eyeIntensity) * 0.12f;
        // now / 380.0 makes the pulse period 2π·380 ms, roughly 2.4 s.
        glowPulse     = 0.5f + 0.5f * (float) Math.sin(now / 380.0);

        // ── Movement tracking & blink logic ────────────────────────────────────
        if (mc.player != null) {
            // Horizontal movement only: sprinting or more than 0.05 per tick on X or Z; falling or
            // jumping in place does not count.
            boolean moving = mc.player.isSprinting()
                || Math.abs(mc.player.getDeltaMovement().x) > 0.05
                || Math.abs(mc.player.getDeltaMovement().z) > 0.05;
            // detectEmotion runs earlier in this tick, so its SLEEPY test sees lastMoveTime from
            // the previous tick.
            if (moving) lastMoveTime = now;
        }

        // Blinks start only in the calm emotions listed; in any other emotion the blink timer
        // simply waits.
        if (now > nextBlinkMs && !blinking
                && (current == Emotion.RELAXED || current == Emotion.BORED
                 || current == Emotion.CURIOUS  || current == Emotion.SMUG
                 || current == Emotion.SAD      || current == Emotion.HAPPY)) {
            blinking      = true;
            // Math.random() is in [0, 1), so the next blink is 3000 to 7999 ms away.
            nextBlinkMs   = now + 3000 + (long)(Math.random() * 5000);
        }
        if (blinking) {
            // The blink advances one step per tick and starts in the same tick, so blinkT runs
            // 0.25, 0.5, 0.75 and resets on the fourth step.
            blinkT += 0.25f;
            // Reset to 0 so the next blink starts from a closed-to-open triangle again.
            if (blinkT >= 1f) { blinkT = 0f; blinking = false; }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Physics thread management
    // ──────────────────────────────────────────────────────────────────────────

    private static void ensurePhysicsThread() {
        // isAlive() is false once the loop ends, for example after an interrupt or an exception in
        // tickPhysics, so the next tick starts a new thread.
        if (physicsThread == null || !physicsThread.isAlive()) {
            // Must be set before start, or a restarted loop would see the flag and exit
            // immediately.
            physicsRunning = true;
            physicsThread  = new Thread(LogoEmotionController::physicsLoop,
                                        "MilesLogo-Physics");
            // Daemon status lets the JVM exit without waiting for this endless loop.
            physicsThread.setDaemon(true);
            // Priority 2 sits below Thread.NORM_PRIORITY (5), so game and render threads are
            // favoured.
            physicsThread.setPriority(2); // below render/game
            physicsThread.start();
        }
    }

    private static void physicsLoop() {
        // Time of the previous step; each iteration measures the real gap since then.
        long lastNs = System.nanoTime();
        while (physicsRunning) {
            long nowNs = System.nanoTime();
            // Step length in milliseconds, measured from the monotonic nanoTime clock.
            float dtMs = (nowNs - lastNs) / 1_000_000f;
            // Lower bound so a step is never zero length.
            if (dtMs < 0.01f) dtMs = 0.01f; // safety
            // A long stall is run as a single 16 ms step, so the spring slows down instead of
            // leaping toward the target.
            if (dtMs > 16f)   dtMs = 16f;   // cap — don't skip too badly on lag
            lastNs = nowNs;

            tickPhysics(dtMs);

            // Sleep ~1ms to target ~1000Hz, accounting for work time
            long elapsedNs = System.nanoTime() - nowNs;
            // Sleep only for what is left of the 1 ms budget; example: 200 µs of work leaves 800
            // 000 ns, slept as sleep(0, 800000).
            long remainNs  = 1_000_000 - elapsedNs; // target 1ms total
            // With less than 50 µs left the loop goes straight to the next step without sleeping.
            if (remainNs > 50_000) {
                // On interrupt, the flag is restored and the loop ends; the next tick sees a dead
                // thread and starts a new one.
                try { Thread.sleep(remainNs / 1_000_000,
                                   (int)(remainNs % 1_000_000)); }
                catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Physics tick — runs at ~1000Hz
    // dtMs is in milliseconds; reference is 50ms.
    // ──────────────────────────────────────────────────────────────────────────

    private static void tickPhysics(float dtMs) {
        // Scale factor: 1.0 for a 50ms step.
        float dt     = dtMs / 50f;

        // Damped spring toward target, scaled by the elapsed time.
        float dampPow = (float) Math.pow(DAMPING, dt);
        // Spring strength grows linearly with the step while damping is an exponent, so both match
        // one 50 ms step when dt = 1.
        float kScaled = SPRING_K * dt;

        // Distance to the target; targetX/targetY may change at any moment from the game side.
        float dx = targetX - posX;
        float dy = targetY - posY;

        // Semi-implicit Euler: velocity is updated first and the position below uses the new
        // velocity. Example at 1 ms with the target 80 px away and zero velocity: velX = 80 ×
        // 0.0013 = 0.104.
        velX = velX * dampPow + dx * kScaled;
        velY = velY * dampPow + dy * kScaled;

        // Continuing the example, posX moves 0.104 × 0.02 ≈ 0.002 px in this step.
        posX += velX * dt;
        posY += velY * dt;

        // Shake — wall clock, not per-tick, so consistent at any rate
        long now = System.currentTimeMillis();
        // Shake and bounce take the wall clock, so their oscillation speed does not depend on the
        // loop rate.
        updateShake(now);
        updateBounce(now);
    }

    // ── Emotion detection ──────────────────────────────────────────────────────

    private static Emotion detectEmotion(Minecraft mc, long now) {
        // Without a world or a player (for example on a menu) the logo just looks BORED.
        if (mc.level == null || mc.player == null) return Emotion.BORED;
        Player p = mc.player;

        float  health    = p.getHealth();
        float  maxHealth = p.getMaxHealth();
        // Guard against a zero max health, which would otherwise divide by zero; health is then
        // treated as full.
        float  healthPct = maxHealth > 0 ? health / maxHealth : 1.0f;
        // Hunger level, used only by the late SAD check.
        int    food      = p.getFoodData().getFoodLevel();

        // Health drops of more than 0.4 count as a hit, so tiny changes are ignored; this feeds
        // the same counters as outside calls to onPlayerDamaged.
        if (health < lastHealthF - 0.4f) {
            onPlayerDamaged();
            // A death is seen only on the step where health crosses from above 0 to 0 or below.
            if (health <= 0 && lastHealthF > 0) onPlayerDied();
        }
        // Saved every call so the next call compares against this tick's health.
        lastHealthF = health;

        // Checks run in priority order and the first match wins; fire or lava beats everything.
        if (p.isOnFire() || p.isInLava()) return Emotion.PANICKING;
        // Below 15%: for example 2.9 of 20 health is 0.145 and panics.
        if (healthPct < 0.15f)            return Emotion.PANICKING;

        // Drowning: in water below 50% air
        if (p.isInWater() && p.getAirSupply() < p.getMaxAirSupply() * 0.5f)
            return Emotion.DROWNING;

        // Sad: just died
        if (now - lastDeathTime < 6000L) return Emotion.SAD;

        // Angry: 3+ hits within the current hit window
        if (recentHitCount >= 3 && now - hitWindowStart < 2500L)
            return Emotion.ANGRY;

        // Between 15% and 35% (6 of 20 is 0.30): DETERMINED if hit in the last 2.5 s, otherwise
        // WORRIED; this returns before any hostile checks.
        if (healthPct < 0.35f) {
            boolean recentDmg = now - lastDamageTime < 2500L;
            return recentDmg ? Emotion.DETERMINED : Emotion.WORRIED;
        }

        // These defaults (0 hostiles, MAX distance) make every later hostile test fail if the
        // lookup throws.
        int   hostileCount = 0;
        float closestHostile = Float.MAX_VALUE;
        try {
            // Box grown by 18 blocks on each side, keeping Monster entities that are not players;
            // the distance is measured afterwards, so entities in the box corners can lie farther
            // than 18.
            List<Entity> nearby = mc.level.getEntities(p,
                p.getBoundingBox().inflate(18),
                e -> e instanceof Monster && !(e instanceof Player));
            // Every entity that passed the filter counts as hostile, however far inside the box it
            // is.
            hostileCount = nearby.size();
            for (Entity e : nearby) {
                // Track the nearest one; the list may be empty, leaving closestHostile at MAX.
                float d = e.distanceTo(p);
                if (d < closestHostile) closestHostile = d;
            }
        } catch (Exception ignored) {}

        // Fires only when the count jumps from 0 to 2 or more in one tick with the nearest under 7
        // blocks; a single mob walking in does not trigger it.
        if (hostileCount > lastHostileCount + 1 && closestHostile < 7f && lastHostileCount == 0)
            surprisedTime = now;
        // Saved every call, so the jump test compares consecutive ticks only.
        lastHostileCount = hostileCount;

        // Surprised: just noticed hostile appearing close
        if (now - surprisedTime < 1800L && closestHostile < 8f)
            return Emotion.SURPRISED;

        // A longer 3.5 s window than the 2.5 s one used for DETERMINED above.
        boolean recentDamage = now - lastDamageTime < 3500L;
        // FIGHTING when any hostile is within 5 blocks, or when the player was hit recently while
        // hostiles are in range.
        if (closestHostile < 5f || (recentDamage && hostileCount > 0))
            return Emotion.FIGHTING;

        // Kills outrank everything below; CELEBRATING first, then HAPPY, both ending 5 s after the
        // kill.
        if (now - lastKillTime < 2200L) return Emotion.CELEBRATING;
        if (now - lastKillTime < 5000L) return Emotion.HAPPY;

        // Stays false if the time lookup throws.
        boolean isNight = false;
        try {
            // getDayTime keeps counting across days, so the remainder gives the time within the
            // current day.
            long dayTime = mc.level.getDayTime() % 24000;
            // This range counts as night for every night-based check below.
            isNight = (dayTime >= 12300 && dayTime <= 23850);
        } catch (Exception ignored) {}

        // Full brightness is assumed if the light lookup fails, so a failure never reads as
        // darkness.
        int light = 15;
        try {
            BlockPos bp = p.blockPosition();
            // The brighter of the sky and block light values at the player's block.
            light = Math.max(mc.level.getBrightness(LightLayer.SKY,   bp),
                             mc.level.getBrightness(LightLayer.BLOCK, bp));
        } catch (Exception ignored) {}

        // Hostiles in range but not close: SCARED at night or in light below 4.
        if ((isNight || light < 4) && hostileCount > 0) return Emotion.SCARED;

        // At night, without flying, this returns before every later emotion; only a flying player
        // can reach EXCITED, CONFUSED, CURIOUS or RELAXED at night.
        if (isNight && !p.getAbilities().flying) return Emotion.SCARED;

        // Hostiles in range, none within 5 blocks, not hit recently, daytime and lit.
        if (hostileCount > 0) return Emotion.WATCHING;

        try {
            // Uses the block under the crosshair; the match runs on its display name, lowercased,
            // so it depends on the game's language.
            if (mc.hitResult instanceof BlockHitResult bhr) {
                String bn = mc.level.getBlockState(bhr.getBlockPos())
                    .getBlock().getName().getString().toLowerCase();
                if (bn.contains("diamond") || bn.contains("ancient debris")
                 || bn.contains("emerald") || bn.contains("gold ore")
                 || bn.contains("netherite") || bn.contains("amethyst"))
                    return Emotion.EXCITED;
            }
        } catch (Exception ignored) {}

        try {
            // SMUG needs more than 90% health, level 20 or higher, daytime and no hostiles nearby.
            if (healthPct > 0.90f && p.experienceLevel >= 20 && !isNight && hostileCount == 0) {
                // Any item in the chest slot counts as armour here.
                boolean hasArmor = !p.getItemBySlot(EquipmentSlot.CHEST).isEmpty();
                if (hasArmor) return Emotion.SMUG;
            }
        } catch (Exception ignored) {}

        try {
            // Only the path part of the dimension id is compared.
            String dim = mc.level.dimension().location().getPath();
            // CONFUSED anywhere in those two dimensions, which outranks CURIOUS, SAD, SLEEPY and
            // BORED.
            if ("the_nether".equals(dim) || "the_end".equals(dim)) return Emotion.CONFUSED;
        } catch (Exception ignored) {}

        try {
            String dim = mc.level.dimension().location().getPath();
            // Below Y 50 counts as underground only in the overworld; crouching anywhere also
            // gives CURIOUS.
            boolean underground = p.getY() < 50 && "overworld".equals(dim);
            if (underground || p.isCrouching()) return Emotion.CURIOUS;
        } catch (Exception ignored) {}

        // Low hunger makes the logo SAD only by day.
        if (food <= 4 && !isNight) return Emotion.SAD;

        // Same movement rule as in tick, recomputed here for the current tick.
        boolean moving = p.isSprinting()
            || Math.abs(p.getDeltaMovement().x) > 0.05
            || Math.abs(p.getDeltaMovement().z) > 0.05;
        // Standing still by day for over 30 s becomes SLEEPY; shorter pauses become BORED.
        if (!moving && !isNight && System.currentTimeMillis() - lastMoveTime > 30000L)
            return Emotion.SLEEPY;
        // Standing still by day, not yet 30 s idle.
        if (!moving && !isNight) return Emotion.BORED;

        // Reached when moving by day, or at night while flying with nothing else matching.
        return Emotion.RELAXED;
    }

    /**
     * RELAXED, CURIOUS, WATCHING, FIGHTING and BORED return false and keep the eye-only look;
     * every other emotion fades in the full face.
     */
    private static boolean shouldShowFace(Emotion e) {
        return switch (e) {
            case SCARED, HAPPY, EXCITED, WORRIED, CELEBRATING,
                 DROWNING, PANICKING, ANGRY, SAD, SLEEPY,
                 SURPRISED, SMUG, CONFUSED, DETERMINED -> true;
            default -> false;
        };
    }

    // ── Target position ────────────────────────────────────────────────────────

    private static void updateTarget(Minecraft mc, long now) {
        // GUI-scaled screen size, the same coordinate space render draws in.
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        // Margin radius for clamping targets; it is larger than the drawn radius of 10, so the
        // logo stays a little inside the edges.
        float r = 12f;
        // The panel counts as on while opening as well as when fully open.
        boolean panelOn  = MilesGUI.animState == MilesGUI.AnimState.OPEN
                        || MilesGUI.animState == MilesGUI.AnimState.OPENING;
        // Left-side targets start to the right of the panel width MilesGUI.SW while the panel is
        // on, and 18 px from the edge otherwise.
        float   leftEdge = panelOn ? MilesGUI.SW + r + 6f : r + 6f;
        // Seconds, used as the phase for the sine wobbles below.
        double  t = now / 1000.0;

        // Tip override
        if (tipVisible && tipAnchorX >= 0) {
            // The anchor is clamped into the screen, then a ±2 px slow sway is added, so the
            // target can sit up to 2 px closer to an edge than the usual clamp allows.
            float ax = Math.max(r + 2, Math.min(sw - r - 2, tipAnchorX));
            float ay = Math.max(r + 2, Math.min(sh - r - 2, tipAnchorY));
            targetX = ax + (float)(Math.sin(now / 3000.0) * 2.0);
            targetY = ay + (float)(Math.sin(now / 3700.0) * 2.0);
            // Skips the emotion switch and the final clamp.
            return;
        }

        // Each case places the target as a fraction of the screen, usually plus a sine wobble
        // whose speed matches the mood.
        switch (current) {
            case RELAXED -> {
                // Example with sw = 480 and the panel closed (leftEdge 18): X is drawn from 33 up
                // to 183, and driftY from 24 up to 24 + 22% of the height.
                if (now > nextDriftTime) {
                    targetX = leftEdge + 15 + (float)(Math.random() * Math.max(10, sw * 0.35f - leftEdge));
                    driftY  = r + 12    + (float)(Math.random() * sh * 0.22f);
                    // The next drift point is picked 3.5 to 6.5 s later.
                    nextDriftTime = now + 3500 + (long)(Math.random() * 3000);
                }
                // Y is re-evaluated every tick, while X stays fixed until the next drift.
                targetY = driftY + (float)(Math.sin(t * 0.7) * 2.0);
            }
            case CURIOUS    -> { targetX = sw * 0.38f; targetY = sh * 0.44f + (float)(Math.sin(t * 1.2) * 4); }
            case WATCHING   -> { targetX = sw * 0.50f + (float)(Math.sin(t * 0.9) * 6); targetY = sh * 0.82f; }
            case FIGHTING, DETERMINED
                            -> { targetX = leftEdge + sw * 0.28f + (float)(Math.sin(t * 3.2) * 12);
                                 targetY = sh * 0.46f + (float)(Math.cos(t * 2.7) * 8); }
            // Both aim for the bottom-right corner; the final clamp then moves this 14 px in from
            // each edge.
            case SCARED, CONFUSED
                            -> { targetX = sw - r - 10; targetY = sh - r - 10; }
            case HAPPY      -> { targetX = sw * 0.50f + (float)(Math.sin(t * 2.1) * 16);
                                 // abs(sin) times -6 only ever lifts the target, by 0 to 6 px.
                                 targetY = sh * 0.22f + (float)(Math.abs(Math.sin(t * 3.0)) * -6); }
            case EXCITED    -> { targetX = leftEdge + sw * 0.38f + (float)(Math.sin(t * 4.8) * 16);
                                 targetY = sh * 0.28f + (float)(Math.cos(t * 3.9) * 10); }
            case WORRIED    -> { targetX = leftEdge + 20 + (float)(Math.sin(t * 1.8) * 10); targetY = sh * 0.50f; }
            case BORED      -> { targetX = leftEdge + 18; targetY = sh * 0.78f + (float)(Math.sin(t * 0.4) * 4); }
            // Sweeps X between leftEdge and 55% of the width, and Y from r + 10 down through 40%
            // of the height.
            case CELEBRATING-> { targetX = leftEdge + (float)((Math.sin(t * 3.6) * 0.5 + 0.5) * (sw * 0.55f - leftEdge));
                                 targetY = r + 10   + (float)((Math.sin(t * 5.1 + 1.2) * 0.5 + 0.5) * sh * 0.40f); }
            case DROWNING   -> { targetX = sw * 0.50f + (float)(Math.sin(t * 0.6) * 8);
                                 targetY = sh * 0.65f + (float)(Math.sin(t * 0.4) * 6); }
            // abs(sin) keeps the sweep going rightward from leftEdge + r and back, never to its
            // left.
            case PANICKING  -> { targetX = leftEdge + r + (float)(Math.abs(Math.sin(t * 6.8)) * (sw * 0.45f - leftEdge));
                                 targetY = sh * 0.35f + (float)(Math.sin(t * 5.9) * sh * 0.12f); }
            case ANGRY      -> { targetX = leftEdge + 20 + (float)(Math.sin(t * 2.8) * 12);
                                 targetY = sh * 0.38f + (float)(Math.cos(t * 2.1) * 6); }
            case SAD        -> { targetX = sw * 0.45f + (float)(Math.sin(t * 0.35) * 5);
                                 targetY = sh * 0.75f + (float)(Math.sin(t * 0.20) * 3); }
            case SLEEPY     -> { targetX = leftEdge + 14; targetY = sh * 0.82f + (float)(Math.sin(t * 0.25) * 3); }
            case SURPRISED  -> { targetX = sw * 0.35f + (float)(Math.sin(t * 1.5) * 8);
                                 targetY = sh * 0.30f + (float)(Math.cos(t * 2.0) * 6); }
            case SMUG       -> { targetX = sw * 0.72f + (float)(Math.sin(t * 0.6) * 5);
                                 targetY = sh * 0.18f + (float)(Math.sin(t * 0.8) * 3); }
        }

        // Final clamp to stay r + 2 from every edge; with sw = 480, X lands in [14, 466].
        targetX = Math.max(r + 2, Math.min(sw - r - 2, targetX));
        targetY = Math.max(r + 2, Math.min(sh - r - 2, targetY));
    }

    // ── Shake & Bounce (wall-clock based — consistent at any physics Hz) ──────

    private static void updateShake(long now) {
        // Shake amplitude in pixels per emotion; PANICKING shakes hardest.
        float amt = switch (current) {
            case FIGHTING   -> 1.4f;
            case SCARED     -> 2.8f;
            case EXCITED    -> 1.0f;
            case WORRIED    -> 0.6f;
            case PANICKING  -> 5.0f;
            case ANGRY      -> 2.2f;
            case SURPRISED  -> 1.5f;
            case DETERMINED -> 1.8f;
            default         -> 0f;
        };
        if (amt > 0f) {
            // With t = now / 75, the X wave repeats about every 58 ms and the Y wave about every
            // 35 ms; Y is scaled to 55% of the amplitude.
            double t = now / 75.0;
            shakeX = (float)(Math.sin(t * 8.1) * amt);
            shakeY = (float)(Math.cos(t * 13.3) * amt * 0.55f);
        } else {
            // With no shake, the last offset decays by 18% per call; unlike the oscillation, this
            // decay follows the physics loop rate.
            shakeX *= 0.82f; shakeY *= 0.82f;
        }
    }

    private static void updateBounce(long now) {
        switch (current) {
            // ±5.5 px bob with a period of about 1 s (2π·160 ms).
            case HAPPY, CELEBRATING -> bounceOffset = (float)(Math.sin(now / 160.0) * 5.5);
            // abs(sin) times -7 makes quick upward hops only, between 0 and 7 px.
            case EXCITED            -> bounceOffset = (float)(Math.abs(Math.sin(now / 110.0)) * -7.0);
            // Slow ±4 px sway, about 5.7 s per cycle.
            case SLEEPY             -> bounceOffset = (float)(Math.sin(now / 900.0) * 4.0);
            case SURPRISED          -> {
                // Upward jolt of 6 px that shrinks linearly over 400 ms from surprisedTime;
                // example: at 100 ms the offset is -4.5.
                long since = now - surprisedTime;
                if (since < 400) bounceOffset = -6f * (1f - since / 400f);
                else bounceOffset *= 0.88f;
            }
            case SMUG -> bounceOffset = (float)(Math.sin(now / 600.0) * 2.0);
            // Emotions without a bounce let any leftover offset fade by 14% per call.
            default   -> bounceOffset *= 0.86f;
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Render — called every frame, reads latest smooth values
    // ──────────────────────────────────────────────────────────────────────────

    public static void render(GuiGraphics g, float ax, int screenW, int screenH) {
        // Nothing is drawn while the panel is fully open.
        if (MilesGUI.animState == MilesGUI.AnimState.OPEN) return;

        // Drawn radius, smaller than the 12 px margin used for targeting.
        int   R  = 10;
        float cx = getCX(), cy = getCY();

        // While the panel slides, the logo is pulled toward a fixed spot beside the panel.
        if (MilesGUI.animState == MilesGUI.AnimState.OPENING
         || MilesGUI.animState == MilesGUI.AnimState.CLOSING) {
            // The docking spot moves with the panel's x offset ax.
            float panelCX = ax + 9f + R + 1f;
            float panelCY = 22f;
            // (ax + SW) / SW is clamped to 0..1 before easing; example: ax = -SW/2 gives 0.5 going
            // in.
            float t = MilesGUI.easeOut(Math.max(0, Math.min(1, (ax + MilesGUI.SW) / MilesGUI.SW)));
            // Blends from the live position toward the dock; at t = 1 it sits exactly on the dock.
            cx += (panelCX - cx) * t;
            cy += (panelCY - cy) * t;
        }

        // Motion blur ghost trail
        if (trailSpeed > 1.2f) {
            // Number of ghosts grows with speed and is capped at 13; example: trailSpeed 5 gives
            // 9.
            int trailFrames = Math.min(TRAIL_LEN - 1, (int)(trailSpeed * 1.8f));
            for (int i = 1; i <= trailFrames; i++) {
                // i = 1 skips the newest sample, so ghosts start one tick back; adding 2 ×
                // TRAIL_LEN keeps the index non-negative before the modulo.
                int   idx        = (trailHead - i - 1 + TRAIL_LEN * 2) % TRAIL_LEN;
                // Fades linearly from near 1 for the newest ghost toward 0 for the oldest.
                float trailAlpha = 1f - (float)i / (trailFrames + 1);
                // Squared fade, 30% ceiling, scaled by speed up to 10; example: speed 5 and 9
                // ghosts give 0.81 × 0.3 × 0.5 ≈ 0.12 for the first.
                float blurAlpha  = trailAlpha * trailAlpha * 0.30f * Math.min(1f, trailSpeed / 10f);
                // Later ghosts are always fainter, so the loop stops at the first invisible one.
                if (blurAlpha < 0.02f) break;
                // Ghosts use raw trail positions, without shake, bounce or the panel blend.
                MilesGUI.drawCircleIcon(g, (int)TRAIL_X[idx], (int)TRAIL_Y[idx], R, blurAlpha);
            }
        }

        // Main face
        renderWithEmotion(g, (int)cx, (int)cy, R, 1.0f);
    }

    /**
     * Draws the logo at a given point: the base circle, then either the face or the eye marks,
     * then the emotion glow on top.
     */
    static void renderWithEmotion(GuiGraphics g, int cx, int cy, int r, float baseAlpha) {
        float ft = faceTransition;
        // The base circle fades to 40% as the face comes in; example: ft = 1 gives 0.4 ×
        // baseAlpha.
        float mAlpha = baseAlpha * (1f - ft * 0.6f);
        MilesGUI.drawCircleIcon(g, cx, cy, r, mAlpha);
        // Any visible face share above 0.01 takes over from the eye-only marks.
        if (ft > 0.01f) drawFaceOverlay(g, cx, cy, r, baseAlpha, ft);
        else            drawEyeExpression(g, cx, cy, r, baseAlpha);
        // The glow depends only on current, not on the face blend.
        drawEmotionGlow(g, cx, cy, r, baseAlpha);
    }

    // ── Face overlay ───────────────────────────────────────────────────────────

    private static void drawFaceOverlay(GuiGraphics g, int cx, int cy, int r,
                                        float baseAlpha, float ft) {
        // Face alpha follows the transition, so the face fades in over the dimmed base circle.
        float fa = baseAlpha * ft;
        // Filled disc one pixel inside r, with a full outer ring and a fainter inner ring.
        MilesGUI.drawCircle(g, cx, cy, r - 1, MilesGUI.applyAlpha(0xFFFFFFFF, fa));
        MilesGUI.drawCircleRing(g, cx, cy, r,     MilesGUI.applyAlpha(0xFF111111, fa));
        MilesGUI.drawCircleRing(g, cx, cy, r - 1, MilesGUI.applyAlpha(0xFF111111, fa * 0.35f));
        // Features are drawn with the same faded alpha as the disc.
        drawFaceFeatures(g, cx, cy, r, fa);
    }

    private static void drawFaceFeatures(GuiGraphics g, int cx, int cy, int r, float a) {
        // Two feature shades; ec2 is used for softer details such as brows and small mouths.
        int ec  = MilesGUI.applyAlpha(0xFF111111, a);
        int ec2 = MilesGUI.applyAlpha(0xFF333333, a);
        long now = System.currentTimeMillis();

        // Default eye height in pixels.
        float eyeH = 2f;
        // Blinks only squash the eyes once the face is mostly in; bw rises to 1 at blinkT 0.5 and
        // falls again.
        if (blinking && faceTransition > 0.5f) {
            float bw = 1f - Math.abs(blinkT * 2f - 1f);
            eyeH = Math.max(0.1f, 2f * (1f - bw));
        }
        // Rounded height is never below 1, so eyes shrink from 2 to 1 during a blink but never
        // vanish.
        int eh = Math.max(1, Math.round(eyeH));

        // Eye row 2 px above centre, eyes at -4 and +2 from centre, mouth 3 px below.
        int ey  = cy - 2;
        int elx = cx - 4;
        int erx = cx + 2;
        int my  = cy + 3;

        // Each face emotion has its own case; the eye-only emotions fall to default, which shows
        // only while the face is fading out.
        switch (current) {
            case SCARED -> {
                drawOEye(g, elx, ey, a, ec); drawOEye(g, erx, ey, a, ec); drawOMouth(g, cx, my, ec);
            }
            case HAPPY -> {
                g.fill(elx, ey, elx+3, ey+1, ec); g.fill(erx, ey, erx+3, ey+1, ec);
                drawSmile(g, cx, my, true, ec);
            }
            case EXCITED -> {
                // Halo around the eyes shows only while the sine is above 0.3, with alpha scaled
                // by it.
                float blink2 = (float)Math.sin(now / 200.0);
                if (blink2 > 0.3f) {
                    g.fill(elx-1, ey-1, elx+3, ey+2, MilesGUI.applyAlpha(0xFF00CCFF, a * blink2));
                    g.fill(erx-1, ey-1, erx+3, ey+2, MilesGUI.applyAlpha(0xFF00CCFF, a * blink2));
                }
                g.fill(elx, ey, elx+2, ey+eh, ec); g.fill(erx, ey, erx+2, ey+eh, ec);
                drawSmile(g, cx, my, true, ec);
            }
            case WORRIED -> {
                g.fill(elx, ey, elx+2, ey+eh, ec); g.fill(erx, ey, erx+2, ey+eh, ec);
                g.fill(elx,   ey-2, elx+1, ey-1, ec2); g.fill(elx+1, ey-3, elx+2, ey-2, ec);
                g.fill(erx,   ey-3, erx+1, ey-2, ec);  g.fill(erx+1, ey-2, erx+2, ey-1, ec2);
                g.fill(cx-3, my,   cx-1, my+1, ec);
                g.fill(cx-1, my+1, cx+1, my+2, ec);
                g.fill(cx+1, my,   cx+3, my+1, ec);
            }
            case CELEBRATING -> {
                g.fill(elx-1, ey, elx+4, ey+1, ec); g.fill(erx-1, ey, erx+4, ey+1, ec);
                drawSmile(g, cx, my, true, ec);
                g.fill(cx-5, my, cx-4, my+1, ec2); g.fill(cx+4, my, cx+5, my+1, ec2);
            }
            case DROWNING -> {
                drawXEye(g, elx, ey, MilesGUI.applyAlpha(0xFF3366FF, a));
                drawXEye(g, erx, ey, MilesGUI.applyAlpha(0xFF3366FF, a));
                drawOMouth(g, cx, my, MilesGUI.applyAlpha(0xFF3366FF, a));
                g.fill(cx-1, my-4, cx, my-3, MilesGUI.applyAlpha(0xFF88CCFF, a * 0.6f));
                g.fill(cx+2, my-5, cx+3, my-4, MilesGUI.applyAlpha(0xFF88CCFF, a * 0.5f));
            }
            case PANICKING -> {
                int sx = (int)Math.sin(now / 45.0);
                int sy = (int)Math.cos(now / 55.0);
                drawOEye(g, elx+sx, ey+sy, a, ec); drawOEye(g, erx+sx, ey+sy, a, ec);
                g.fill(cx-3, my, cx+3, my+3, ec);
                g.fill(cx-2, my+1, cx+2, my+2, MilesGUI.applyAlpha(0xFFFF3333, a * 0.6f));
            }
            case ANGRY -> {
                g.fill(elx, ey, elx+2, ey+eh, ec); g.fill(erx, ey, erx+2, ey+eh, ec);
                g.fill(elx,   ey-2, elx+1, ey-1, ec); g.fill(elx+1, ey-3, elx+2, ey-2, ec);
                g.fill(erx,   ey-3, erx+1, ey-2, ec); g.fill(erx+1, ey-2, erx+2, ey-1, ec);
                drawFrown(g, cx, my, ec);
            }
            case SAD -> {
                g.fill(elx, ey+1, elx+2, ey+1+eh, ec); g.fill(erx, ey+1, erx+2, ey+1+eh, ec);
                g.fill(elx+1, ey-1, elx+2, ey, ec2); g.fill(erx, ey-1, erx+1, ey, ec2);
                drawFrown(g, cx, my, ec);
                // Tear shows for 800 ms, hides for the next 800 ms, and so on.
                if (now / 800 % 2 == 0) g.fill(elx, ey+2, elx+1, ey+4, MilesGUI.applyAlpha(0xFF88CCFF, a * 0.7f));
            }
            case SLEEPY -> {
                g.fill(elx, ey+1, elx+2, ey+2, ec); g.fill(erx, ey+1, erx+2, ey+2, ec);
                g.fill(elx, ey, elx+2, ey+1, ec2);  g.fill(erx, ey, erx+2, ey+1, ec2);
                g.fill(cx-1, my, cx+1, my+1, ec2);
                // Rises through 3 px over each 500 ms, then jumps back.
                float zOff = (now % 500) / 500f;
                g.fill(cx+4, (int)(cy-1-zOff*3), cx+5, (int)(cy-zOff*3), MilesGUI.applyAlpha(0xFF9D8FFF, a*0.6f));
            }
            case SURPRISED -> {
                drawOEye(g, elx, ey, a, ec); drawOEye(g, erx, ey, a, ec);
                g.fill(elx, ey-3, elx+2, ey-2, ec2); g.fill(erx, ey-3, erx+2, ey-2, ec2);
                drawOMouth(g, cx, my, ec);
            }
            case SMUG -> {
                // One eye sits a pixel lower and the mouth is a lopsided two-step line.
                g.fill(elx, ey+1, elx+2, ey+1+eh, ec); g.fill(erx, ey, erx+2, ey+eh, ec);
                g.fill(cx, my, cx+3, my+1, ec); g.fill(cx-2, my+1, cx, my+2, ec);
            }
            case CONFUSED -> {
                g.fill(elx, ey, elx+2, ey+eh, ec); g.fill(erx, ey, erx+2, ey+eh, ec);
                g.fill(erx, ey-2, erx+2, ey-1, ec);
                g.fill(cx-2, my, cx, my+1, ec); g.fill(cx, my+1, cx+2, my+2, ec); g.fill(cx-1, my+2, cx+1, my+3, ec);
            }
            case DETERMINED -> {
                g.fill(elx, ey, elx+3, ey+1, ec); g.fill(erx, ey, erx+3, ey+1, ec);
                g.fill(elx, ey-2, elx+1, ey-1, ec2); g.fill(elx+1, ey-3, elx+2, ey-2, ec);
                g.fill(erx, ey-3, erx+1, ey-2, ec); g.fill(erx+1, ey-2, erx+2, ey-1, ec2);
                g.fill(cx-3, my, cx+3, my+1, ec);
            }
            default -> {
                g.fill(elx, ey, elx+2, ey+eh, ec); g.fill(erx, ey, erx+2, ey+eh, ec);
                g.fill(cx-2, my, cx+2, my+1, ec2);
            }
        }
    }

    // ── Mouth helpers ──────────────────────────────────────────────────────────

    private static void drawSmile(GuiGraphics g, int cx, int my, boolean big, int c) {
        // Every call in this class passes big = true, giving w = 3.
        int w = big ? 3 : 2;
        // Two corner pixels pairs at my with a bar one row lower between them, forming a shallow
        // U.
        g.fill(cx-w-1, my,   cx-w+1, my+1, c); g.fill(cx-w+1, my+1, cx+w-1, my+2, c);
        g.fill(cx+w-1, my,   cx+w+1, my+1, c);
    }

    /**
     * Sides at my + 1 and the middle at my, so the middle is raised.
     */
    private static void drawFrown(GuiGraphics g, int cx, int my, int c) {
        g.fill(cx-3, my+1, cx-1, my+2, c); g.fill(cx-1, my, cx+1, my+1, c); g.fill(cx+1, my+1, cx+3, my+2, c);
    }

    /**
     * Four 2-pixel edges around a 2×1 centre; a only sets the centre's alpha, while the edges take
     * c as given.
     */
    private static void drawOEye(GuiGraphics g, int ex, int ey, float a, int c) {
        g.fill(ex, ey-1, ex+2, ey, c); g.fill(ex, ey+1, ex+2, ey+2, c);
        g.fill(ex-1, ey, ex, ey+1, c); g.fill(ex+2, ey, ex+3, ey+1, c);
        g.fill(ex, ey, ex+2, ey+1, MilesGUI.applyAlpha(0xFFFFFFFF, a*0.5f));
    }

    /**
     * Small ring of 2-pixel top and bottom edges with single side pixels, spanning cx-2 to cx+1
     * and my to my+2.
     */
    private static void drawOMouth(GuiGraphics g, int cx, int my, int c) {
        g.fill(cx-1, my, cx+1, my+1, c); g.fill(cx-1, my+2, cx+1, my+3, c);
        g.fill(cx-2, my+1, cx-1, my+2, c); g.fill(cx+1, my+1, cx+2, my+2, c);
    }

    /**
     * Fills all four pixels of the 2×2 cell starting at (ex, ey).
     */
    private static void drawXEye(GuiGraphics g, int ex, int ey, int c) {
        g.fill(ex, ey, ex+1, ey+1, c); g.fill(ex+1, ey+1, ex+2, ey+2, c);
        g.fill(ex+1, ey, ex+2, ey+1, c); g.fill(ex, ey+1, ex+1, ey+2, c);
    }

    // ── Eye-only expressions ───────────────────────────────────────────────────

    private static void drawEyeExpression(GuiGraphics g, int cx, int cy, int r, float alpha) {
        // Eye positions differ from the face layout (-3 and +2 rather than -4 and +2).
        int eyeY  = cy - 2;
        int eyeLX = cx - 3;
        int eyeRX = cx + 2;

        // Emotions with no case here, such as RELAXED and BORED, show only the base circle while
        // the face is away.
        switch (current) {
            case CURIOUS -> {
                int c = MilesGUI.applyAlpha(0xFFCCCCFF, alpha * 0.65f);
                g.fill(eyeLX, eyeY-1, eyeLX+1, eyeY+1, c); g.fill(eyeRX, eyeY, eyeRX+1, eyeY+2, c);
            }
            case WATCHING, FIGHTING, ANGRY, DETERMINED -> {
                // Alpha rises from 0.6 to 0.9 of alpha as eyeIntensity eases toward 1.
                int c = MilesGUI.applyAlpha(0xFFFF8888, alpha * (0.6f + eyeIntensity * 0.3f));
                g.fill(eyeLX, eyeY, eyeLX+1, eyeY+2, c); g.fill(eyeRX, eyeY, eyeRX+1, eyeY+2, c);
            }
            case SCARED, PANICKING -> {
                int c = MilesGUI.applyAlpha(0xFFFFFFDD, alpha * (0.7f + glowPulse * 0.15f));
                g.fill(eyeLX-1, eyeY-1, eyeLX+2, eyeY+2, c); g.fill(eyeRX-1, eyeY-1, eyeRX+2, eyeY+2, c);
            }
            case HAPPY, CELEBRATING, SMUG -> {
                int c = MilesGUI.applyAlpha(0xFFFFFFAA, alpha * 0.8f);
                g.fill(eyeLX-1, eyeY, eyeLX+2, eyeY+1, c); g.fill(eyeRX-1, eyeY, eyeRX+2, eyeY+1, c);
            }
            case EXCITED -> {
                // Period of 2π·120 ms ≈ 0.75 s; the eyes show only on the positive half.
                float blink = (float)Math.sin(System.currentTimeMillis() / 120.0);
                if (blink > 0) {
                    int c = MilesGUI.applyAlpha(0xFF00FFFF, alpha * blink * 0.9f);
                    g.fill(eyeLX-1, eyeY-1, eyeLX+2, eyeY+2, c); g.fill(eyeRX-1, eyeY-1, eyeRX+2, eyeY+2, c);
                }
            }
            case WORRIED, SAD -> {
                int c = MilesGUI.applyAlpha(0xFFFFAA44, alpha * 0.7f);
                g.fill(eyeLX, eyeY-1, eyeLX+2, eyeY, c); g.fill(eyeRX, eyeY, eyeRX+2, eyeY+1, c);
            }
            default -> {}
        }
    }

    // ── Glows ──────────────────────────────────────────────────────────────────

    private static void drawEmotionGlow(GuiGraphics g, int cx, int cy, int r, float baseAlpha) {
        // RELAXED, CURIOUS, WATCHING, BORED, SLEEPY and CONFUSED get no glow.
        switch (current) {
            case FIGHTING, DETERMINED -> {
                // Alpha pulses between 0.28 and 0.52 of baseAlpha with glowPulse.
                int c = MilesGUI.applyAlpha(0xFFCC44FF, baseAlpha * (0.28f + glowPulse * 0.24f));
                drawGlowRing(g, cx, cy, r + 3, c);
            }
            case SCARED, PANICKING -> {
                int c = MilesGUI.applyAlpha(0xFFEF4444, baseAlpha * (0.22f + glowPulse * 0.18f));
                drawGlowRing(g, cx, cy, r + 4, c);
                // A second, faint, steady ring further out widens the alarm glow.
                drawGlowRing(g, cx, cy, r + 6, MilesGUI.applyAlpha(0xFFEF4444, baseAlpha * 0.08f));
            }
            case HAPPY, CELEBRATING -> {
                int c = MilesGUI.applyAlpha(0xFFFBBF24, baseAlpha * (0.25f + glowPulse * 0.22f));
                drawGlowRing(g, cx, cy, r + 4, c);
            }
            case EXCITED -> {
                int c = MilesGUI.applyAlpha(0xFF00D4FF, baseAlpha * (0.20f + glowPulse * 0.30f));
                drawGlowRing(g, cx, cy, r + 5, c);
                // Sparkles orbit just outside the glow ring.
                drawSparkles(g, cx, cy, r);
            }
            case WORRIED -> {
                int c = MilesGUI.applyAlpha(0xFFF97316, baseAlpha * (0.15f + glowPulse * 0.10f));
                drawGlowRing(g, cx, cy, r + 2, c);
            }
            case DROWNING -> {
                int c = MilesGUI.applyAlpha(0xFF3B82F6, baseAlpha * (0.30f + glowPulse * 0.20f));
                drawGlowRing(g, cx, cy, r + 4, c);
            }
            case ANGRY -> {
                int c = MilesGUI.applyAlpha(0xFFFF2222, baseAlpha * (0.30f + glowPulse * 0.25f));
                drawGlowRing(g, cx, cy, r + 4, c);
                drawGlowRing(g, cx, cy, r + 6, MilesGUI.applyAlpha(0xFFFF2222, baseAlpha * 0.10f));
            }
            case SAD -> {
                int c = MilesGUI.applyAlpha(0xFF6699FF, baseAlpha * (0.20f + glowPulse * 0.12f));
                drawGlowRing(g, cx, cy, r + 3, c);
            }
            case SURPRISED -> {
                int c = MilesGUI.applyAlpha(0xFFFFFF00, baseAlpha * (0.25f + glowPulse * 0.20f));
                drawGlowRing(g, cx, cy, r + 5, c);
            }
            case SMUG -> {
                int c = MilesGUI.applyAlpha(0xFF22FF88, baseAlpha * (0.15f + glowPulse * 0.10f));
                drawGlowRing(g, cx, cy, r + 3, c);
            }
            default -> {}
        }
    }

    private static void drawSparkles(GuiGraphics g, int cx, int cy, int r) {
        // One clock reading keeps all six sparkles in step during this frame.
        long t     = System.currentTimeMillis();
        int  count = 6;
        for (int i = 0; i < count; i++) {
            // Six points 60° apart, orbiting once every 2π·400 ms ≈ 2.5 s.
            double angle = t / 400.0 + i * (Math.PI * 2.0 / count);
            // Orbit radius breathes by ±2 px around r + 5, with each point offset in phase.
            double dist  = r + 5 + Math.sin(t / 300.0 + i) * 2.0;
            int sx = cx + (int)(Math.cos(angle) * dist);
            int sy = cy + (int)(Math.sin(angle) * dist);
            // Per-sparkle alpha of 0 to 0.8; it is not scaled by baseAlpha.
            float af = 0.4f + 0.4f * (float)Math.sin(t / 180.0 + i * 1.3f);
            g.fill(sx, sy, sx + 1, sy + 1, MilesGUI.applyAlpha(0xFF00FFFF, af));
        }
    }

    private static void drawGlowRing(GuiGraphics g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            // Row by row, the half-widths of a circle of radius r and one of r - 2; the band
            // between them forms the ring. Example r = 13, dy = 12: outer 5, inner 0.
            int outer = (int)Math.sqrt(Math.max(0, (double)r * r - (double)dy * dy));
            int inner = (int)Math.sqrt(Math.max(0, (double)(r-2) * (r-2) - (double)dy * dy));
            // Two spans per row, left and right of the inner circle; the right span includes the
            // pixel at cx + outer, the left stops before cx - inner.
            if (outer > inner) {
                g.fill(cx - outer, cy + dy, cx - inner,     cy + dy + 1, color);
                g.fill(cx + inner, cy + dy, cx + outer + 1, cy + dy + 1, color);
            } else if (outer >= 0) {
                // When both widths match, as on the top and bottom rows where both are 0, one span
                // across the row is drawn.
                g.fill(cx - outer, cy + dy, cx + outer + 1, cy + dy + 1, color);
            }
        }
    }
}

package com.brarotro.client;

import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.brarotro.client.auth.TokenEntryScreen;

import java.io.File;

import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: the title screen gets the Upgrade button, and it opens the plan screen. */
class UpgradeButtonTest {
    @TempDir File dir;

    @Test
    void upgradeButtonOpensThePlanScreen() {
        ModHarness.start(dir);
        assertInstanceOf(TitleScreen.class, mc.screen);
        mc.click(mc.screen.width - 50, 20);
        assertInstanceOf(TokenEntryScreen.class, mc.screen);
    }
}

// Stand-in for the game: the title screen. Its Singleplayer button enters a small world: a player
// named after the user, standing in the overworld by day.
package net.minecraft.client.gui.screens;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.literal("Title")); }

    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), b -> enterWorld())
                .pos(width / 2 - 100, height / 4 + 48).size(200, 20).build());
    }

    /**
     * The game's Singleplayer button opens the world list, whereas this stub builds the world and
     * player at once and then clears the screen.
     */
    private void enterWorld() {
        minecraft.level = new ClientLevel();
        minecraft.player = new AbstractClientPlayer(new GameProfile(minecraft.getUser().getName()));
        minecraft.player.setPos(0.5, 64, 0.5);
        minecraft.player.onGround = true;
        minecraft.level.entities.add(minecraft.player);
        minecraft.gameMode = new MultiPlayerGameMode(GameType.SURVIVAL);
        minecraft.setScreen(null);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xFF1C2230);
        g.drawCenteredString(font, "Stand-in game", width / 2, height / 4, 0xFFFFFFFF);
        super.render(g, mouseX, mouseY, partialTick);
    }
}

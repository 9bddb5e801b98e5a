// Stand-in for the game: the game window, its size in pixels and its GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth()             { return width; }
    public int getHeight()            { return height; }
    public int getGuiScale()          { return guiScale; }
    public int getGuiScaledWidth()    { return width / guiScale; }
    public int getGuiScaledHeight()   { return height / guiScale; }
}

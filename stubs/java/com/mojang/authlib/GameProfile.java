// Stand-in for the game: a player's account profile.
package com.mojang.authlib;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GameProfile {
    private final String name;

    public GameProfile(String name) { this.name = name; }

    public String getName() { return name; }

    /** The stand-in's accounts are known by name alone, so the id follows from it. */
    public UUID getId() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }
}

// Stand-in for the game: the server the client is connected to.
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String ip;
    public long ping;

    public ServerData(String ip) { this.ip = ip; }
}

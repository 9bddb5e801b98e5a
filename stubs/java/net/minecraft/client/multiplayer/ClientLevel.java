// Stand-in for the game: the world the client is in: its entities, blocks, time, weather and light
// as plain fields.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel {
    public final List<Entity> entities = new ArrayList<>();
    public final Map<BlockPos, Block> blocks = new HashMap<>();
    public final Scoreboard scoreboard = new Scoreboard();
    public long dayTime;
    public boolean raining, thundering;
    public int skyLight = 15, blockLight;
    public ResourceKey<ClientLevel> dimension = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));
    public Holder<Biome> biome = new Holder<>(new Biome(), new ResourceKey<>(new ResourceLocation("minecraft", "plains")));

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    public long getDayTime() { return dayTime; }
    public boolean isDay()   { return dayTime % 24000 < 13000; }
    public int getMoonPhase() { return (int) (dayTime / 24000 % 8); }
    public boolean isRaining()    { return raining; }
    public boolean isThundering() { return thundering; }
    /**
     * The position is ignored: one sky light level and one block light level stand for the whole
     * world, whereas the game reads both per block.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY ? skyLight : blockLight; }
    /**
     * True for every position while sky light is 15, whereas the game checks the block itself.
     */
    public boolean canSeeSky(BlockPos pos) { return skyLight == 15; }
    public BlockState getBlockState(BlockPos pos) { return new BlockState(blocks.getOrDefault(pos, Block.AIR)); }
    public ResourceKey<ClientLevel> dimension() { return dimension; }
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
    public Scoreboard getScoreboard() { return scoreboard; }
}

// Stand-in for the game: an entity's position, movement and state, as plain fields.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game's, these states are plain fields that nothing updates, so tests set them
 * directly.
 */
public class Entity {
    public double x, y, z;
    public float yRot, xRot;
    public Vec3 deltaMovement = Vec3.ZERO;
    public boolean onGround, onFire, inWater, inLava, swimming, sprinting, crouching;
    public int airSupply = 300;
    /** The same in the client's and the server's copy of the entity. */
    public UUID uuid = UUID.randomUUID();
    private final Component name;

    public Entity(String name) { this.name = Component.literal(name); }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public boolean onGround()    { return onGround; }
    public boolean isOnFire()    { return onFire; }
    public boolean isInWater()   { return inWater; }
    public boolean isInLava()    { return inLava; }
    public boolean isSwimming()  { return swimming; }
    public boolean isSprinting() { return sprinting; }
    public boolean isCrouching() { return crouching; }
    public int getAirSupply()    { return airSupply; }
    public int getMaxAirSupply() { return 300; }
    /**
     * Always the name given at construction; the game gives a custom name or the type's name.
     */
    public Component getName()   { return name; }
    public UUID getUUID()        { return uuid; }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** A 0.6 x 1.8 box standing on the entity's position. */
    public AABB getBoundingBox() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    public float distanceTo(Entity o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}

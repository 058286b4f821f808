// Stand-in for Minecraft's net.minecraft.world.entity.Entity, written from the mod's callers.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Something in a level with a position and an id. Add it to its level with Level.addFreshEntity. */
public class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private UUID uuid = UUID.randomUUID();
    /**
     * Starts true and nothing in this stub changes it, whereas the game updates it from collisions
     * as the entity moves.
     */
    private boolean onGround = true;
    private boolean shiftKeyDown;
    private boolean removed;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /** Removes the entity from the world. */
    public void discard() { removed = true; }

    public boolean isSpectator() { return false; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean onGround() { return onGround; }

    /**
     * With no custom names in this stub, the name is always the type's description, while the game
     * returns a custom name when one is set.
     */
    public Component getName() { return type.getDescription(); }

    /** A player right-clicks this entity; plain entities do nothing with it. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** One game tick (ServerLevel.tick runs it for every entity). */
    public void tick() { tickCount++; }

    @Override public String toString() { return getClass().getSimpleName() + "[" + getName().getString() + " " + uuid + " at " + x + ", " + y + ", " + z + "]"; }
}

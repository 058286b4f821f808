// Stand-in for Minecraft's net.minecraft.world.inventory.ClickType, written from the mod's callers.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, THROW, PICKUP_ALL
}

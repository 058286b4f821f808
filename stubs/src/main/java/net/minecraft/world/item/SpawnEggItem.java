// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem, written from the mod's callers.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem() { super(64); }
}

// Stand-in for Minecraft's net.minecraft.world.item.BucketItem, written from the mod's callers.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(int maxStackSize) { super(maxStackSize); }
}

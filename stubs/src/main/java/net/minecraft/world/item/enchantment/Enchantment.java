// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment, written from the mod's callers.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/** An enchantment with levels 1..maxLevel; its id is its key in the enchantment registry. */
public final class Enchantment {
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    public int getMinLevel() { return 1; }
    public int getMaxLevel() { return maxLevel; }
    @Override public String toString() { return "Enchantment " + description.getString(); }
}

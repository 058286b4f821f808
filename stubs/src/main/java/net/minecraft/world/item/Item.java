// Stand-in for Minecraft's net.minecraft.world.item.Item, written from the mod's callers.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/** An item kind; compared by identity. Its id is its key in BuiltInRegistries.ITEM. */
public class Item implements ItemLike {
    /** The item of each block that has a BlockItem (filled by BlockItem's constructor). */
    public static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    private final int maxStackSize;

    public Item() { this(64); }
    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    @Override public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** Using the item on a block; a plain item does nothing there. */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /**
     * The display name: the translation of the description id where a mod's lang file has it, else (as the host has
     * no vanilla lang) the id's path in title case ("gold_ingot" gives "Gold Ingot").
     */
    public Component getName() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        if (id == null || MutableComponent.TRANSLATIONS.containsKey(getDescriptionId())) return Component.translatable(getDescriptionId());
        return Component.literal(titleCase(id.getPath()));
    }

    public static String titleCase(String path) {
        StringBuilder s = new StringBuilder();
        for (String part : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (part.isEmpty()) continue;
            if (s.length() > 0) s.append(' ');
            s.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return s.toString();
    }

    /** Item settings; only the stack size is held. */
    public static class Properties {
        int maxStackSize = 64;
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}

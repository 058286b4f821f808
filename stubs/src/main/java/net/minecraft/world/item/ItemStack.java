// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, written from the mod's callers.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

/** A count of one item kind plus its data components. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    /**
     * Uses the stack on a block as the server does: the item's own useOn, then an EntityPlaceEvent for a block it
     * placed next to the clicked face; when a listener cancels that, the block before it and the used items are put back.
     */
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos target = context.getClickedPos().relative(context.getClickedFace());
        BlockState before = level.getBlockState(target);
        int used = getCount();
        InteractionResult result = getItem().useOn(context);
        if (!result.consumesAction() || level.getBlockState(target) == before) return result;
        var event = new BlockEvent.EntityPlaceEvent(new BlockSnapshot(level, target, before), level.getBlockState(context.getClickedPos()), context.getPlayer());
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) return result;
        level.setBlock(target, before, 3);
        setCount(used);
        return InteractionResult.FAIL;
    }

    /** Takes up to amount items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty() || count <= 0) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    /** Sets a component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** The custom name if set, else the item's name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components);
    }

    /** Same item, same components and same count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /** {id:"ns:path", count:n, components:{"ns:type": value...}}. An empty stack cannot be saved. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", Objects.requireNonNull(BuiltInRegistries.ITEM.getKey(item), "unregistered item").toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) {
            CompoundTag saved = new CompoundTag();
            components.forEach((type, value) -> saved.put(type.id().toString(), write(type, value, registries)));
            tag.put("components", saved);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag write(DataComponentType<T> type, Object value, HolderLookup.Provider registries) {
        return type.write((T) value, registries);
    }

    /** Reads a saved stack; answers EMPTY for an empty tag, a missing or unknown id, or a count below 1. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return EMPTY;
        int count = tag.contains("count", Tag.TAG_ANY_NUMERIC) ? tag.getInt("count") : 1;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        if (stack.isEmpty()) return EMPTY;
        CompoundTag saved = tag.getCompound("components");
        for (String key : saved.getAllKeys()) {
            ResourceLocation typeId = ResourceLocation.tryParse(key);
            DataComponentType<?> type = typeId == null ? null : DataComponents.BY_ID.get(typeId);
            if (type == null) continue;
            Object value = type.read(saved.get(key), registries);
            if (value != null) stack.components.put(type, value);
        }
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}

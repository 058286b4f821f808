// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, written from the mod's callers.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: profile, inventory (main hand = selected hotbar slot), the open menu and every message shown to it.
 */
public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** Every message shown to this player, oldest first; actionBar tells the action bar from chat. */
    public final List<Message> messages = new ArrayList<>();
    private boolean spectator;
    private int containerCounter;

    public record Message(Component text, boolean actionBar) {}

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory, this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND, stack);
    }

    public void displayClientMessage(Component message, boolean actionBar) { messages.add(new Message(message, actionBar)); }

    /** Sneaking makes a right click use the held item instead of the clicked block. */
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    /** 0 for a plain player; ServerPlayer answers 2 for an operator. */
    protected int getPermissionLevel() { return 0; }

    @Override public boolean isSpectator() { return spectator; }

    /** Closes any open menu, then opens the provider's menu with the next container id (1..100). */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Back to the inventory menu; the closed menu's removed() runs (returning the carried stack). */
    public void closeContainer() {
        AbstractContainerMenu closing = containerMenu;
        containerMenu = inventoryMenu;
        if (closing != inventoryMenu) closing.removed(this);
    }

    /** Drops the stack as an item entity at the player's eyes and adds it to the level; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 1.5, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }
}

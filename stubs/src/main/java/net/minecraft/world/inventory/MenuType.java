// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType, written from the mod's callers.
package net.minecraft.world.inventory;

/** The kind of a menu, which tells the client which screen layout to use. */
public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("generic_9x3");
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("generic_9x6");
    public static final MenuType<MerchantMenu> MERCHANT = new MenuType<>("merchant");

    private final String name;

    private MenuType(String name) { this.name = name; }

    @Override public String toString() { return "MenuType[minecraft:" + name + "]"; }
}

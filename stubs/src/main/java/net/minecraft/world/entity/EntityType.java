// Stand-in for Minecraft's net.minecraft.world.entity.EntityType, written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.server.Bootstrap;
import java.lang.reflect.Constructor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** A kind of entity. The vanilla kinds are registered into BuiltInRegistries.ENTITY_TYPE from host/entity_types.txt. */
public class EntityType<T extends Entity> {
    /**
     * Every kind here is read from the host data file when the class loads, and its entities are
     * built by reflection; Minecraft instead registers each vanilla type in its own static field
     * through a builder with a constructor reference.
     */
    private static final int REGISTERED = registerAll();

    public static final EntityType<Player> PLAYER = get("player");
    public static final EntityType<ItemEntity> ITEM = get("item");
    /**
     * Minecraft types COW as EntityType<Cow> and ZOMBIE as EntityType<Zombie>; this stub uses the
     * broader Animal and Monster.
     */
    public static final EntityType<Animal> COW = get("cow");
    public static final EntityType<Villager> VILLAGER = get("villager");
    public static final EntityType<ArmorStand> ARMOR_STAND = get("armor_stand");
    public static final EntityType<Boat> BOAT = get("boat");
    public static final EntityType<Monster> ZOMBIE = get("zombie");

    private final EntityFactory<T> factory;

    public EntityType(EntityFactory<T> factory) { this.factory = factory; }

    /** A new entity of this type in the level (not yet added to it), or null for types made elsewhere (players). */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    /** "entity.<namespace>.<path>" from the registry id. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** The display name: the id's path in title case ("armor_stand" gives "Armor Stand"). */
    public Component getDescription() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        // This stub gives a literal title-cased name, while Minecraft returns a translatable
        // component keyed by getDescriptionId(), shown in the player's language.
        return Component.literal(id == null ? getDescriptionId() : Item.titleCase(id.getPath()));
    }

    @Override public String toString() { return "EntityType[" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "]"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> get(String path) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace(path));
        if (type == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.withDefaultNamespace(path))) {
            throw new IllegalStateException("host/entity_types.txt has no minecraft:" + path);
        }
        return (EntityType<T>) type;
    }

    /** Lines "id class": class is relative to net.minecraft.world.entity, with a (EntityType, Level) constructor; "-" for none. */
    private static int registerAll() {
        int count = 0;
        try {
            for (String[] parts : Bootstrap.hostData("entity_types.txt")) {
                EntityFactory<Entity> factory = null;
                if (parts.length > 1 && !parts[1].equals("-")) {
                    Class<?> cls = Class.forName(EntityType.class.getPackageName() + "." + parts[1], false, EntityType.class.getClassLoader());
                    Constructor<?> ctor = cls.getConstructor(EntityType.class, Level.class);
                    factory = (type, level) -> {
                        try {
                            return (Entity) ctor.newInstance(type, level);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException("Cannot create " + parts[0], e);
                        }
                    };
                }
                BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.parse(parts[0]), new EntityType<>(factory));
                count++;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load host/entity_types.txt", e);
        }
        return count;
    }
}

// Stand-in for NeoForge's net.neoforged.fml.common.EventBusSubscriber, written from the mod's callers.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

/** Marks a class whose static @SubscribeEvent methods the loader registers on one bus. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    Bus bus() default Bus.GAME;

    enum Bus {
        /** NeoForge.EVENT_BUS */
        GAME,
        /** the mod's own bus (ModContainer.getEventBus()) */
        MOD
    }
}

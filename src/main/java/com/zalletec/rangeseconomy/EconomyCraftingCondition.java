/*
 * A recipe condition that passes only when CraftingConfig allows crafting the economy block named
 * in its "block" string field; the codec reads and writes that field.
 */
package com.zalletec.rangeseconomy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.neoforged.neoforge.common.conditions.ICondition;

public record EconomyCraftingCondition(String block) implements ICondition {
    public static final MapCodec<EconomyCraftingCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("block").forGetter(EconomyCraftingCondition::block)
    ).apply(instance, EconomyCraftingCondition::new));

    @Override
    public boolean test(IContext context) {
        return CraftingConfig.economyBlockCraftingEnabled(block);
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}

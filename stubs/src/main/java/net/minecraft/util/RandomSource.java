// Stand-in for Minecraft's net.minecraft.util.RandomSource, written from the mod's callers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);
}

// Stand-in for Minecraft's net.minecraft.util.RandomSource, written from the mod's callers.
package net.minecraft.util;


public interface RandomSource {
    int nextInt(int bound);
}

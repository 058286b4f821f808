// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.IConfigScreenFactory, written from the mod's callers.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModContainer;

/** Makes a mod's config screen; modListScreen is the screen to return to. */
@FunctionalInterface
public interface IConfigScreenFactory extends IExtensionPoint {
    Screen createScreen(ModContainer container, Screen modListScreen);
}

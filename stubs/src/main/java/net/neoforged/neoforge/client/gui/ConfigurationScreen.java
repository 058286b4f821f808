// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen, written from the mod's callers.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Lists a mod's registered configs by file name and type, with their values when loaded; the
 * mouse wheel scrolls the list and Done returns to the parent screen.
 */
public class ConfigurationScreen extends Screen {
    /**
     * This stub only lists each config's values as read-only text, while NeoForge's configuration
     * screen lets the player edit them.
     */
    private final ModContainer container;
    private final Screen parent;
    private final List<String> lines = new ArrayList<>();
    private int scroll;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModInfo().getDisplayName() + " Configuration"));
        this.container = container;
        this.parent = parent;
    }

    @Override
    protected void init() {
        lines.clear();
        for (ModConfig config : container.getConfigs()) {
            lines.add(config.getFileName() + " (" + config.getType().name().toLowerCase() + ")");
            lines.addAll(valueLines(config));
        }
        if (lines.isEmpty()) lines.add("This mod has no configs.");
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 100, height - 26, 200, 20).build());
    }

    /** "  path = value" for each entry of a loaded config. */
    private static List<String> valueLines(ModConfig config) {
        if (!config.getSpec().isLoaded()) return List.of("  (not loaded)");
        List<String> out = new ArrayList<>();
        if (config.getSpec() instanceof ModConfigSpec spec) {
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                out.add("  " + String.join(".", value.getPath()) + " = " + value.get());
            }
        }
        return out;
    }

    private int visibleRows() {
        return Math.max(1, (height - 32 - 30) / 11);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFFFF);
        int rows = visibleRows();
        for (int i = 0; i < rows && scroll + i < lines.size(); i++) {
            String line = lines.get(scroll + i);
            boolean header = !line.startsWith("  ");
            graphics.drawString(font, font.plainSubstrByWidth(line, width - 40), 20, 28 + i * 11,
                    header ? 0xFFFFFF80 : 0xFFE0E0E0, header);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Math.max(0, Math.min(Math.max(0, lines.size() - visibleRows()), scroll + (scrollY < 0 ? 1 : -1)));
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}

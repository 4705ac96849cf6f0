package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_437;

/** Stand-in for Mod Menu's mod list: its "Configure" button opens the screen a "modmenu" entrypoint makes. */
public final class ModMenu {
    private ModMenu() {
    }

    public static class_437 openConfigScreen(class_437 parent) {
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            class_437 screen = api.getModConfigScreenFactory().create(parent);
            if (screen != null) {
                class_310.method_1551().method_1507(screen);
                return screen;
            }
        }
        return null;
    }
}

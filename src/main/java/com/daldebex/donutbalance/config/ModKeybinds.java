/*
 * Registers a single key binding, with H as its default key, under a category built from the
 * identifier balcheckeralatic:main, and keeps it in OPEN_CONFIG.
 */
package com.daldebex.donutbalance.config;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public class ModKeybinds {
    /**
     * Null until register() runs, so any read before that gets null.
     */
    public static class_304 OPEN_CONFIG;

    public static void register() {
        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655("balcheckeralatic", "main"));

        OPEN_CONFIG = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.balcheckeralatic.open_config",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_H,
                category
        ));
    }
}

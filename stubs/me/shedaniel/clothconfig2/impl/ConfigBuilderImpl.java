package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/** Part of the Cloth Config stand-in: the builder behind ConfigBuilder.create(). */
public class ConfigBuilderImpl implements ConfigBuilder {
    private final Map<String, List<AbstractConfigListEntry<?>>> categories = new LinkedHashMap<>();
    private class_437 parent;
    private class_2561 title = class_2561.method_43470("Config");
    private Runnable savingRunnable = () -> { };

    @Override
    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    @Override
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    @Override
    public ConfigCategory getOrCreateCategory(class_2561 name) {
        List<AbstractConfigListEntry<?>> entries = categories.computeIfAbsent(name.getString(), k -> new ArrayList<>());
        // A new category object is returned on each call, while Cloth Config hands back the same
        // one for a name already created; here both add to the one shared entry list.
        return new ConfigCategory() {
            @Override
            public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
                entries.add(entry);
                return this;
            }
        };
    }

    @Override
    public class_437 build() {
        return new ClothConfigScreen(parent, title, categories, savingRunnable);
    }
}

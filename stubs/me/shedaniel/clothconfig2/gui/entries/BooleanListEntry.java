package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's BooleanListEntry. */
public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    /**
     * No toggle button is built, unlike Cloth Config's entry.
     */
    public BooleanListEntry(class_2561 fieldName, Boolean value, Consumer<Boolean> saveConsumer) {
        super(fieldName, value, saveConsumer);
    }
}

package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's StringListEntry. */
public class StringListEntry extends AbstractConfigListEntry<String> {
    /**
     * No text field is built, unlike Cloth Config's entry.
     */
    public StringListEntry(class_2561 fieldName, String value, Consumer<String> saveConsumer) {
        super(fieldName, value, saveConsumer);
    }
}

/*
 * Builds a string entry; unlike Cloth Config, setDefaultValue and setTooltip drop their arguments
 * here.
 */
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.StringListEntry;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's StringFieldBuilder (default value and tooltip are taken, not drawn). */
public class StringFieldBuilder {
    private final class_2561 fieldName;
    private final String value;
    private Consumer<String> saveConsumer;

    public StringFieldBuilder(class_2561 fieldName, String value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public StringFieldBuilder setDefaultValue(String defaultValue) {
        return this;
    }

    public StringFieldBuilder setTooltip(class_2561... tooltip) {
        return this;
    }

    public StringFieldBuilder setSaveConsumer(Consumer<String> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public StringListEntry build() {
        return new StringListEntry(fieldName, value, saveConsumer);
    }
}

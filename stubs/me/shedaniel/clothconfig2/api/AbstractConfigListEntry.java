package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's AbstractConfigListEntry: a named value being edited, and its save consumer. */
public abstract class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private final Consumer<T> saveConsumer;
    private T value;

    protected AbstractConfigListEntry(class_2561 fieldName, T value, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    /** The user's edit of the field. */
    public void setValue(T value) {
        this.value = value;
    }

    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}

package me.shedaniel.clothconfig2.gui;

import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigScreen;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Stand-in for Cloth Config's config screen: its categories of entries and a "Save & Quit" button,
 * which calls each entry's save consumer, then the saving runnable, and goes back to the parent screen.
 */
public class ClothConfigScreen extends class_437 implements ConfigScreen {
    private final class_437 parent;
    private final Map<String, List<AbstractConfigListEntry<?>>> categorizedEntries;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_437 parent, class_2561 title,
            Map<String, List<AbstractConfigListEntry<?>>> categorizedEntries, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categorizedEntries = categorizedEntries;
        this.savingRunnable = savingRunnable;
    }

    public Map<String, List<AbstractConfigListEntry<?>>> getCategorizedEntries() {
        return categorizedEntries;
    }

    @Override
    protected void init() {
        // Only the Save & Quit button is added; Cloth Config's own screen also has a cancel button
        // beside it.
        method_37063(class_4185.method_46430(class_2561.method_43470("Save & Quit"), button -> saveAll(true))
            .method_46434(field_22789 / 2 - 75, field_22790 - 26, 150, 20).method_46431());
    }

    @Override
    public void saveAll(boolean openOtherScreens) {
        categorizedEntries.values().forEach(entries -> entries.forEach(AbstractConfigListEntry::save));
        savingRunnable.run();
        if (openOtherScreens) method_25419();
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }
}

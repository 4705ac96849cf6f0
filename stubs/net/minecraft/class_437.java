package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Screen (class_437). init, children and click (plain names): the subclass layout hook,
 * the screen's widgets, and a mouse click on the button with that label.
 */
public abstract class class_437 {
    public int field_22789;
    public int field_22790;
    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_25440() {
        return title;
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** Lays the screen out at that size: its widgets made anew by init. */
    public void method_25423(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        children.clear();
        init();
    }

    protected void init() {
    }

    public List<class_364> children() {
        return children;
    }

    public void click(String label) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child instanceof class_4185 button && button.getMessage().getString().equals(label)) {
                button.press();
                return;
            }
        }
        throw new IllegalStateException("No button '" + label + "' on " + title.getString());
    }
}

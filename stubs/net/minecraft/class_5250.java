package net.minecraft;

import java.util.function.UnaryOperator;

/** Stand-in for MutableText (class_5250): a literal string and its style. */
public final class class_5250 implements class_2561 {
    private final String string;
    private class_2583 style = class_2583.EMPTY;

    class_5250(String string) {
        this.string = string;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        // Applies only the color, whereas Minecraft's formatted also applies bold, italic and
        // similar.
        style = style.method_36139(formatting.color);
        return this;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public class_2583 getStyle() {
        return style;
    }
}

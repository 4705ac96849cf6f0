package net.minecraft;

/** Stand-in for Style (class_2583): a colour or none. EMPTY and getColor are plain names. */
public final class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null);
    private final Integer color;

    private class_2583(Integer color) {
        this.color = color;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb);
    }

    public Integer getColor() {
        return color;
    }
}

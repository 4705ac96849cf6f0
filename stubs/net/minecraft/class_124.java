package net.minecraft;

/** Stand-in for Formatting (class_124): WHITE only. */
public enum class_124 {
    field_1068(0xFFFFFF);

    final int color;

    class_124(int color) {
        this.color = color;
    }
}

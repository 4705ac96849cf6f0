package net.minecraft;

/** Stand-in for PlayerLikeEntity (class_11890). */
public abstract class class_11890 extends class_1309 {
    protected class_11890(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}

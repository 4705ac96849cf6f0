package net.minecraft;

/** Stand-in for PlayerEntity (class_1657). */
public abstract class class_1657 extends class_11890 {
    /**
     * Built from a name and position, whereas the game's player takes a world and a profile.
     */
    protected class_1657(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}

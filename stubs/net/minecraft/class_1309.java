package net.minecraft;

/** Stand-in for LivingEntity (class_1309). */
public abstract class class_1309 extends class_1297 {
    protected class_1309(String name, double x, double y, double z) {
        super(name, x, y, z);
    }

    /** canSee: true unless a block stands between the two. */
    public boolean method_6057(class_1297 other) {
        // Worlds are not compared, unlike the game, which answers false across worlds.
        return !other.behindWall;
    }
}

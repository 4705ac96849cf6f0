package net.minecraft;

/** Stand-in for ClientPlayerEntity (class_746), the local player. */
public class class_746 extends class_1657 {
    public class_746(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}

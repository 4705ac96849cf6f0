package net.minecraft;

/** Stand-in for OtherClientPlayerEntity (class_745), another player in the world. */
public class class_745 extends class_1657 {
    public class_745(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}

package net.minecraft;

/** Stand-in for ClientPlayNetworkHandler (class_634). */
public class class_634 {
}

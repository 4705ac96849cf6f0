package net.minecraft;

/** Stand-in for Drawable (class_4068). */
public interface class_4068 {
}

package net.minecraft;

/** Stand-in for Element (class_364). */
public interface class_364 {
}

package net.minecraft;

/** Stand-in for Selectable (class_6379). */
public interface class_6379 {
}

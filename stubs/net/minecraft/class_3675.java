package net.minecraft;

/** Stand-in for InputUtil (class_3675) and its Type enum (class_307). */
public class class_3675 {
    public enum class_307 {
        field_1668
    }
}

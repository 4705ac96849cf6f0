package net.minecraft;

/** Stand-in for MatrixStack (class_4587). */
public class class_4587 {
}

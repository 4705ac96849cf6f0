package net.minecraft;

/** Stand-in for PlayerEntityRenderState (class_10055). */
public class class_10055 extends class_10017 {
}

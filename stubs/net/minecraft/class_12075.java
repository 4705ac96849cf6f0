package net.minecraft;

/** Stand-in for CameraRenderState (class_12075). */
public class class_12075 {
}

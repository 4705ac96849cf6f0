package net.minecraft;

/** Stand-in for EntityRenderState (class_10017); displayName is a plain name. */
public class class_10017 {
    public double field_53332;
    public boolean field_53334;
    public class_243 field_53338;
    public int field_61820;
    public class_2561 displayName;
}

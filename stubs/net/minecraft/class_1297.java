package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Entity (class_1297): a name, a position, invisibility, sneaking.
 * behindWall (plain name) stands for a block between it and a viewer, which the game's raycast would find.
 */
public abstract class class_1297 {
    private final class_2561 name;
    private final UUID uuid = UUID.randomUUID();
    public double x;
    public double y;
    public double z;
    public boolean invisible;
    public boolean sneaking;
    public boolean behindWall;

    protected class_1297(String name, double x, double y, double z) {
        this.name = class_2561.method_43470(name);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_2561 method_5477() {
        return name;
    }

    public UUID method_5667() {
        return uuid;
    }

    public boolean method_5767() {
        return invisible;
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}

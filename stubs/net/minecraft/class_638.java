package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ClientWorld (class_638): the entities in it and its time. addEntity and time are plain names. */
public class class_638 {
    private final List<class_1297> entities = new ArrayList<>();
    long time;

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    public long method_75260() {
        return time;
    }

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }
}

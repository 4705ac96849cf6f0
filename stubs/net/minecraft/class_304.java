package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for KeyBinding (class_304) and its Category record (class_11900).
 * register and onKeyPressed (plain names) play the controls list and the keyboard handler; no controls
 * screen is drawn, so the translation key and category are taken, not kept.
 */
public class class_304 {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public static void register(class_304 binding) {
        REGISTERED.add(binding);
    }

    /** A key press, counted on each registered binding with that key code. */
    public static void onKeyPressed(int code) {
        for (class_304 binding : REGISTERED) {
            if (binding.code == code) binding.timesPressed++;
        }
    }

    public record class_11900(class_2960 comp_4879) {
        private static final Set<String> IDS = new HashSet<>();

        public static class_11900 method_74698(class_2960 id) {
            if (!IDS.add(id.toString())) throw new IllegalArgumentException("Duplicate key binding category: " + id);
            return new class_11900(id);
        }
    }
}

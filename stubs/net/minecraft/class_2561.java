package net.minecraft;

/** Stand-in for Text (class_2561); getStyle is a plain name. */
public interface class_2561 {
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    String getString();

    class_2583 getStyle();
}

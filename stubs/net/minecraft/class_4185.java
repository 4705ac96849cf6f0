/*
 * A button keeps only its label and press action, and press hands the button itself to that
 * action.
 */
package net.minecraft;

/**
 * Stand-in for ButtonWidget (class_4185), its PressAction, Builder and concrete class. getMessage and press are
 * plain names; nothing is drawn, so the dimensions are taken, not kept.
 */
public abstract class class_4185 implements class_364, class_4068, class_6379 {
    private final class_2561 message;
    private final class_4241 onPress;

    protected class_4185(class_2561 message, class_4241 onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public class_2561 getMessage() {
        return message;
    }

    public void press() {
        onPress.onPress(this);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            return this;
        }

        public class_4185 method_46431() {
            return new class_12231(message, onPress);
        }
    }

    public static class class_12231 extends class_4185 {
        class_12231(class_2561 message, class_4241 onPress) {
            super(message, onPress);
        }
    }
}

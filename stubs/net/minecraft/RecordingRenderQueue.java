package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's render command queue: records each label submitted (text, colour, position). */
public final class RecordingRenderQueue implements class_11659 {
    private static final int DEFAULT_COLOR = 0xFFFFFF;

    public record Label(String text, int color, class_243 pos) {
    }

    public final List<Label> labels = new ArrayList<>();

    /**
     * The matrices, offset, sneaking flag, light, distance and camera state are dropped; the game
     * draws the label with them.
     */
    @Override
    public void method_73482(class_4587 matrices, class_243 pos, int yOffset, class_2561 text, boolean notSneaking,
            int light, double squaredDistanceToCamera, class_12075 cameraState) {
        Integer color = text.getStyle().getColor();
        labels.add(new Label(text.getString(), color != null ? color : DEFAULT_COLOR, pos));
    }
}

package net.minecraft;

/** Stand-in for PlayerEntityRenderer (class_1007). */
public class class_1007 extends class_897<class_11890, class_10055> {
    private static final double NAME_LABEL_HEIGHT = 2.3;
    private static final int FULL_BRIGHT = 0xF000F0;

    /** updateRenderState: the name label (unless invisible), distance to the camera, sneaking, light. */
    public void method_62604(class_11890 entity, class_10055 state, float tickDelta) {
        class_746 camera = class_310.method_1551().field_1724;
        boolean labelShows = !entity.method_5767();
        state.displayName = labelShows ? entity.method_5477() : null;
        state.field_53338 = labelShows ? new class_243(entity.x, entity.y + NAME_LABEL_HEIGHT, entity.z) : null;
        state.field_53332 = camera != null ? entity.method_5858(camera) : 0;
        state.field_53334 = entity.sneaking;
        // Light is fixed at full brightness here, while the game takes it from the world's light
        // at the entity.
        state.field_61820 = FULL_BRIGHT;
    }

    @Override
    protected void method_4213(class_10055 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        super.method_4213(state, matrices, queue, cameraState);
    }
}

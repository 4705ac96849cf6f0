package net.minecraft;

/** Stand-in for EntityRenderer (class_897): render draws the name label when the state has one. */
public abstract class class_897<T extends class_1297, S extends class_10017> {
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        if (state.displayName != null) method_4213(state, matrices, queue, cameraState);
    }

    /** renderLabelIfPresent: submits the vanilla name label. */
    protected void method_4213(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        queue.method_73482(matrices, state.field_53338, 0, state.displayName, !state.field_53334,
            state.field_61820, state.field_53332, cameraState);
    }
}

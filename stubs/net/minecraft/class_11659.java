package net.minecraft;

/** Stand-in for OrderedRenderCommandQueue (class_11659); submitLabel is declared here rather than on class_11785. */
public interface class_11659 {
    void method_73482(class_4587 matrices, class_243 pos, int yOffset, class_2561 text, boolean notSneaking,
        int light, double squaredDistanceToCamera, class_12075 cameraState);
}

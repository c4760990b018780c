/*
 * Tracks, per thread, a stack of frames describing the blade draw in progress, so deeper render
 * code can query the display context, whether a single blade layer is drawn and which dropped item
 * entity is shown. Each enter or enterDroppedBlade must be paired with one exit. Queries read only
 * the top frame and fall back to defaults when none is open.
 */
package cn.renralia.a_belated_gift.client.render;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;

public final class BladeRenderContext {

    private static final ThreadLocal<Deque<RenderFrame>> CONTEXTS =
            ThreadLocal.withInitial(ArrayDeque::new);

    private BladeRenderContext() {
    }

    public static void enter(ItemDisplayContext context) {
        enter(context, false);
    }

    public static void enter(ItemDisplayContext context, boolean singleBladeLayer) {
        CONTEXTS.get().push(new RenderFrame(context, singleBladeLayer, null));
    }

    public static void enterDroppedBlade(ItemEntity item) {
        // Dropped-blade frames carry no display context and always draw as a single layer.
        CONTEXTS.get().push(new RenderFrame(null, true, item));
    }

    public static void exit() {
        Deque<RenderFrame> contexts = CONTEXTS.get();
        contexts.poll();
        if (contexts.isEmpty()) {
            CONTEXTS.remove();
        }
    }

    public static boolean allowsStaticBuffer() {
        RenderFrame frame = CONTEXTS.get().peek();
        // No open frame, or a dropped-blade frame whose context is null, both allow it; only GUI
        // refuses.
        return frame == null || frame.displayContext != ItemDisplayContext.GUI;
    }

    public static boolean supportsStaticLighting() {
        RenderFrame frame = CONTEXTS.get().peek();
        // True outside any frame, for dropped blades, and for FIXED and GUI contexts; false for
        // every other display context.
        return frame == null
                || frame.displayContext == null
                || frame.displayContext == ItemDisplayContext.FIXED
                || frame.displayContext == ItemDisplayContext.GUI;
    }

    public static boolean usesSingleBladeLayer() {
        RenderFrame frame = CONTEXTS.get().peek();
        return frame != null && frame.singleBladeLayer;
    }

    public static boolean isDroppedBladeRender() {
        RenderFrame frame = CONTEXTS.get().peek();
        return frame != null && frame.droppedBlade != null;
    }

    public static ItemEntity currentDroppedBlade() {
        RenderFrame frame = CONTEXTS.get().peek();
        return frame == null ? null : frame.droppedBlade;
    }

    public static void suppressLuminous(String target) {
        RenderFrame frame = CONTEXTS.get().peek();
        if (frame != null) {
            // Without an open frame the request is dropped.
            frame.suppressedLuminousTargets.add(target);
        }
    }

    public static boolean consumeLuminousSuppression(String target) {
        RenderFrame frame = CONTEXTS.get().peek();
        // remove makes each suppression one-shot: the first consume for a target returns true, and
        // later ones return false until it is suppressed again.
        return frame != null && frame.suppressedLuminousTargets.remove(target);
    }

    private static final class RenderFrame {
        private final ItemDisplayContext displayContext;
        private final boolean singleBladeLayer;
        private final ItemEntity droppedBlade;
        /**
         * Belongs to its frame, so suppressions end with the matching exit.
         */
        private final Set<String> suppressedLuminousTargets = new HashSet<>();

        private RenderFrame(
                ItemDisplayContext displayContext,
                boolean singleBladeLayer,
                ItemEntity droppedBlade
        ) {
            this.displayContext = displayContext;
            this.singleBladeLayer = singleBladeLayer;
            this.droppedBlade = droppedBlade;
        }
    }
}

// Stand-in for Oculus's CapturedRenderingState: ids of what is being rendered.
package net.irisshaders.iris.uniforms;

public class CapturedRenderingState {
    public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();
    private int currentRenderedEntity;

    public int getCurrentRenderedEntity() {
        return currentRenderedEntity;
    }

    public void setCurrentEntity(int entity) {
        currentRenderedEntity = entity;
    }

    /**
     * These two return 0 here; Oculus tracks both ids.
     */
    public int getCurrentRenderedBlockEntity() {
        return 0;
    }

    public int getCurrentRenderedItem() {
        return 0;
    }
}

/*
 * Answers render-state questions about an active shader pack. It returns false whenever oculus is
 * absent or its API fails to link or throws.
 */
package cn.renralia.a_belated_gift.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/**
 * Public render-state facade used by client render code.
 */
public final class ShaderPackHelper {
    /**
     * isShaderPackInUse reuses its last answer for up to 250 ms. The initial -1 makes the first
     * call query, since any current time exceeds it by more than the window.
     */
    private static final long CACHE_WINDOW_MS = 250L;
    private static volatile long lastCheckTime = -1L;
    private static volatile boolean shaderPackInUse;
    private static volatile Boolean oculusLoaded;

    private ShaderPackHelper() {
    }

    public static boolean isShaderPackInUse() {
        long now = System.currentTimeMillis();
        if (now - lastCheckTime <= CACHE_WINDOW_MS) return shaderPackInUse;

        shaderPackInUse = queryShaderPackState();
        lastCheckTime = now;
        return shaderPackInUse;
    }

    /**
     * Not cached, unlike isShaderPackInUse, so the answer follows each pass.
     */
    public static boolean isRenderingShadowPass() {
        if (!isOculusLoaded()) return false;
        try {
            return OculusShaderCompat.isRenderingShadowPass();
        } catch (LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    public static boolean shouldSkipTransientEffectRender() {
        return isRenderingShadowPass();
    }

    public static boolean shouldReduceTransientEffectDetail() {
        return isShaderPackInUse();
    }

    public static double distanceToCameraSquared(Entity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity camera = minecraft.m_91288_();
        // Falls back to the local player when no camera entity exists, and to 0.0 when neither
        // does, so the entity counts as being at the camera.
        if (camera == null) camera = minecraft.f_91074_;
        return camera == null ? 0.0D : entity.m_20280_(camera);
    }

    private static boolean queryShaderPackState() {
        if (!isOculusLoaded()) return false;
        try {
            return OculusShaderCompat.isShaderPackInUse();
        } catch (LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    private static boolean isOculusLoaded() {
        // Memoised after the first ModList query; concurrent first calls may each query, and both
        // store the same answer.
        Boolean loaded = oculusLoaded;
        if (loaded == null) {
            loaded = ModList.get().isLoaded("oculus");
            oculusLoaded = loaded;
        }
        return loaded;
    }
}

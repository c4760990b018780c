// Stand-in for Minecraft 1.20.1's RenderSystem (plain names as the mod calls them): render-thread
// checks, the recorded render-call queue and the shader state that draws read.
package com.mojang.blaze3d.systems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import com.mojang.blaze3d.pipeline.RenderCall;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Queue<RenderCall> RECORDED = new ConcurrentLinkedQueue<>();
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[12];
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static Thread renderThread;
    private static ShaderInstance shader;

    private RenderSystem() {
    }

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void recordRenderCall(RenderCall call) {
        RECORDED.add(call);
    }

    public static void replayQueue() {
        for (RenderCall call; (call = RECORDED.poll()) != null; ) {
            call.execute();
        }
    }

    /**
     * Empty here, unlike Minecraft, which disables the GL depth test.
     */
    public static void disableDepthTest() {
    }

    public static void enableDepthTest() {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        TEXTURES[unit] = texture;
    }

    public static ResourceLocation getShaderTexture(int unit) {
        return TEXTURES[unit];
    }

    /**
     * Runs the supplier on any thread; Minecraft records it as a render call when off the render
     * thread.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }
}

package cn.renralia.a_belated_gift.client.render;

import cn.renralia.a_belated_gift.client.compat.TicexCompat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Draws baked meshes from static vertex buffers that are built once and then reused.
 *
 * <p>The entity kinds bake light and colour into NEW_ENTITY vertices; the glint keeps positions and
 * texture coordinates only. Emissive draws are deferred until {@link #flushDeferredLuminous()}.</p>
 */
public final class StaticMeshBufferCache {
    /** Upper bound for the bytes held in static buffers. */
    private static final long MAX_STATIC_BYTES = 32L * 1024 * 1024;

    /**
     * One buffer per distinct key. The entity kinds put light and colour in the key, so each new
     * light and colour pair for the same mesh costs another buffer until the byte cap is reached.
     */
    private static final Map<BufferKey, VertexBuffer> BUFFERS = new HashMap<>();
    private static final List<DeferredDraw> DEFERRED = new ArrayList<>();
    /**
     * Sum of estimatedStaticBytes over every buffer in BUFFERS. It is only ever reset by clear().
     */
    private static long staticBytes;

    private StaticMeshBufferCache() {
    }

    public enum ShaderKind {
        ITEM_ENTITY_TRANSLUCENT_CULL,
        ENTITY_TRANSLUCENT_EMISSIVE,
        GLINT_TRANSLUCENT
    }

    /**
     * Draws the mesh from its static buffer; emissive draws are queued for the flush.
     *
     * @return false when no static buffer may be used here; the caller tessellates instead
     */
    public static boolean render(
            BakedModel.BakedMesh mesh,
            RenderType renderType,
            ShaderKind kind,
            ResourceLocation texture,
            PoseStack poseStack,
            int packedLight,
            int argb
    ) {
        // Each of these conditions returns false before anything is cached, and the caller
        // tessellates the mesh instead.
        if (mesh.isEmpty()
                || !BladeRenderContext.allowsStaticBuffer()
                || !BladeRenderContext.supportsStaticLighting()
                || TicexCompat.requiresFaceTessellation()) {
            return false;
        }
        boolean glint = kind == ShaderKind.GLINT_TRANSLUCENT;
        // Only the entity kinds bake light and colour into their vertices.
        BufferKey key = glint ? new BufferKey(mesh, kind, 0, 0) : new BufferKey(mesh, kind, packedLight, argb);
        VertexBuffer buffer = BUFFERS.get(key);
        if (buffer == null) {
            long bytes = mesh.estimatedStaticBytes(glint);
            // Nothing is evicted at the cap, which is 32 * 1024 * 1024 = 33,554,432 bytes. Meshes
            // that are not cached yet fall back to tessellation until clear() runs.
            if (staticBytes + bytes > MAX_STATIC_BYTES) {
                return false;
            }
            buffer = upload(mesh, renderType, glint, packedLight, argb);
            BUFFERS.put(key, buffer);
            staticBytes += bytes;
        }
        // The pose is copied because the PoseStack keeps changing after this call returns, and a
        // deferred draw reads it only at flush time.
        Matrix4f pose = new Matrix4f(poseStack.m_85850_().m_252922_());
        if (kind == ShaderKind.ENTITY_TRANSLUCENT_EMISSIVE) {
            DEFERRED.add(new DeferredDraw(buffer, renderType, texture, pose));
        } else {
            draw(buffer, renderType, texture, pose);
        }
        return true;
    }

    /** Draws the queued emissive meshes; called after entities have been rendered. */
    public static void flushDeferredLuminous() {
        for (DeferredDraw deferred : DEFERRED) {
            draw(deferred.buffer(), deferred.renderType(), deferred.texture(), deferred.pose());
        }
        DEFERRED.clear();
    }

    /** Closes every static buffer and drops the queued draws. */
    public static void clear() {
        // Queued draws are dropped before the buffers close, so a later flush can never draw a
        // closed buffer.
        DEFERRED.clear();
        BUFFERS.values().forEach(VertexBuffer::close);
        BUFFERS.clear();
        staticBytes = 0;
    }

    private static VertexBuffer upload(BakedModel.BakedMesh mesh, RenderType renderType, boolean glint,
                                       int packedLight, int argb) {
        // The builder's capacity is the same estimate that was counted against the cap.
        BufferBuilder builder = new BufferBuilder((int) mesh.estimatedStaticBytes(glint));
        builder.m_166779_(renderType.m_173186_(), glint ? DefaultVertexFormat.f_85817_ : DefaultVertexFormat.f_85812_);
        if (glint) {
            mesh.buildStaticPositionTexture(builder);
        } else {
            mesh.buildStatic(builder, packedLight, argb);
        }
        VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        buffer.m_85921_();
        buffer.m_231221_(builder.m_231175_());
        VertexBuffer.m_85931_();
        return buffer;
    }

    private static void draw(VertexBuffer buffer, RenderType renderType, ResourceLocation texture, Matrix4f pose) {
        renderType.m_110185_();
        RenderSystem.setShaderTexture(0, texture);
        buffer.m_85921_();
        // The stored pose is combined with the model-view matrix current at draw time, not with
        // the one current when the draw was queued.
        buffer.m_253207_(new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose),
                RenderSystem.getProjectionMatrix(), RenderSystem.getShader());
        VertexBuffer.m_85931_();
        renderType.m_110188_();
    }

    /**
     * A glint key always carries light 0 and colour 0, so one glint buffer serves every light and
     * colour.
     */
    private record BufferKey(BakedModel.BakedMesh mesh, ShaderKind kind, int packedLight, int argb) {
    }

    private record DeferredDraw(VertexBuffer buffer, RenderType renderType, ResourceLocation texture, Matrix4f pose) {
    }
}

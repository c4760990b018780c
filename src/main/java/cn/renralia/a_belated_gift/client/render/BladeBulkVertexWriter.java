/*
 * Turns precomputed blade triangles, stored as a flat float array with STRIDE floats per vertex,
 * into raw vertex bytes for one of three recognized vertex layouts and hands them to the
 * BufferBuilder in a single putBulkData call. tryRender checks the preconditions, resolveFormat
 * picks and validates the target layout, acquireScratch supplies a reusable native buffer, and
 * fill or fillPositionTex writes the vertices into it. The scratch buffer and the
 * disabledAfterFailure flag are static state shared by all calls; clear resets both on the render
 * thread. Whenever tryRender returns false, nothing has been added to the builder.
 */
package cn.renralia.a_belated_gift.client.render;

import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.ALPHA_Y_ZERO;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.AVG_U;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.AVG_V;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.BITANGENT_X;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.BITANGENT_Y;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.BITANGENT_Z;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.FLAGS;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.FLAT_NX;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.HAS_SMOOTH_NORMAL;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.HAS_TEXTURE;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.MID_U;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.MID_V;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.PX;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.PY;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.PZ;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.SMOOTH_NX;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.STRIDE;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.TANGENT_X;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.TANGENT_Y;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.TANGENT_Z;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.TEXTURE_OFFSET;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.U;
import static cn.renralia.a_belated_gift.client.render.BakedModel.BakedMesh.V;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferVertexConsumer;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.function.BiFunction;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;

import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.irisshaders.iris.vertices.IrisExtendedBufferBuilder;
import net.irisshaders.iris.vertices.IrisVertexFormats;
import net.irisshaders.iris.vertices.NormI8;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryUtil;

/** Converts known blade vertex formats and writes each primitive batch through putBulkData. */
final class BladeBulkVertexWriter {
    /**
     * Per-vertex byte sizes. 36 matches the offsets checked in validateEntityElements (0, 12, 16,
     * 24, 28, 32, 35, plus one byte at 35). The Iris layout adds 20 bytes at offsets 36, 42, 50
     * and 54. 20 is three position floats plus two texture floats.
     */
    private static final int VANILLA_ENTITY_STRIDE = 36;
    private static final int IRIS_ENTITY_STRIDE = 56;
    private static final int POSITION_TEX_STRIDE = 20;
    /**
     * Input is only accepted in whole triangles, so the batch length must be a multiple of STRIDE
     * * 3.
     */
    private static final int VERTICES_PER_TRIANGLE = 3;

    /** Upper bound for the reusable scratch buffer. */
    private static final int MAX_SCRATCH_BYTES = 8 * 1024 * 1024;

    /**
     * Resolved once, by reflection, when the class loads; when false, every tryRender call returns
     * false at its first check.
     */
    private static final boolean PUT_BULK_DATA_AVAILABLE = hasPutBulkData();

    /**
     * Native memory owned by this class, reused across calls and freed only in clearNow; it is
     * only read or replaced on the render thread.
     */
    private static ByteBuffer scratch;
    /**
     * Set when allocation or filling throws; it keeps tryRender returning false until clearNow
     * resets it.
     */
    private static boolean disabledAfterFailure;

    private BladeBulkVertexWriter() {
    }

    /**
     * Appends the decoded primitives to {@code consumer} when possible.
     *
     * @return whether the batch was consumed; callers must fall back unchanged when false
     */
    static boolean tryRender(
            float[] decodedPrimitives, Matrix4f pose, Matrix3f normal, VertexConsumer consumer,
            int light, int argb, float uOffset, float vOffset,
            BiFunction<Vector4f, Integer, Integer> alphaOverride, boolean applyFaceAlpha) {
        // The render-thread check protects the unsynchronized static scratch buffer. Little-endian
        // is required because the scratch buffer uses native order for the ints and floats written
        // in fill. The builder must report m_85732_() true and its m_6297_() must not be
        // DefaultVertexFormat.f_85804_. A length of 3 * STRIDE (one triangle) passes, while 3 *
        // STRIDE + 1 is rejected.
        if (disabledAfterFailure
                || !PUT_BULK_DATA_AVAILABLE
                || !RenderSystem.isOnRenderThread()
                || ByteOrder.nativeOrder() != ByteOrder.LITTLE_ENDIAN
                || !(consumer instanceof BufferBuilder builder)
                || (!builder.m_85732_() || builder.m_6297_() != DefaultVertexFormat.f_85804_)
                || decodedPrimitives.length == 0
                || decodedPrimitives.length % (STRIDE * VERTICES_PER_TRIANGLE) != 0) {
            return false;
        }

        // Null means the builder's current layout or mode is not one that fill knows how to write.
        FormatKind format = resolveFormat(builder);
        if (format == null) {
            return false;
        }
        // Only the two known alpha overrides can be reproduced here.
        if (format != FormatKind.POSITION_TEX && applyFaceAlpha
                && alphaOverride != Face.alphaNoOverride
                && alphaOverride != Face.alphaOverrideYZZ) {
            // POSITION_TEX is exempt because that layout carries no color, so no alpha override
            // can affect it.
            return false;
        }

        // With two triangles (6 * STRIDE floats) this gives 6 vertices: 216 bytes for vanilla
        // entity, 336 for Iris entity and 120 for position-tex. multiplyExact turns int overflow
        // into a rejection. The 8 MiB cap allows at most 149796 Iris vertices (8388576 bytes).
        int vertexCount = decodedPrimitives.length / STRIDE;
        int byteCount;
        try {
            byteCount = Math.multiplyExact(vertexCount, format.stride);
        } catch (ArithmeticException ignored) {
            return false;
        }
        if (byteCount > MAX_SCRATCH_BYTES) {
            return false;
        }

        ByteBuffer data;
        // A null buffer or a false result from fill, such as a degenerate tangent, only rejects
        // this batch. A thrown RuntimeException also disables the path.
        try {
            data = acquireScratch(byteCount);
            if (data == null || !fill(
                    data, format, decodedPrimitives, pose, normal, light,
                    argb, uOffset, vOffset, alphaOverride, applyFaceAlpha)) {
                return false;
            }
        } catch (RuntimeException ignored) {
            // Stay on the normal path until the next clear().
            disabledAfterFailure = true;
            return false;
        }

        // fill has left the buffer at position 0 with its limit at the last written byte.
        // Returning true tells the caller the batch is already in the builder and must not be
        // drawn again.
        builder.putBulkData(data);
        return true;
    }

    /** Releases the reusable scratch buffer; it is lazily recreated on the next blade render. */
    static void clear() {
        // Off the render thread the free is queued with recordRenderCall, so it cannot run while
        // tryRender is using the scratch buffer.
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(BladeBulkVertexWriter::clearNow);
            return;
        }
        clearNow();
    }

    private static void clearNow() {
        // The flag is reset even when no buffer exists, so the bulk path is re-enabled. The field
        // is nulled before the free so it never holds freed memory.
        disabledAfterFailure = false;
        ByteBuffer previous = scratch;
        scratch = null;
        if (previous == null) {
            return;
        }
        MemoryUtil.memFree(previous);
    }

    private static FormatKind resolveFormat(BufferBuilder builder) {
        // Only an Iris-extended builder in TRIANGLES mode with no vertices yet in its current
        // batch is accepted; a builder that already holds 3 vertices gets null.
        if (!(builder instanceof IrisExtendedBufferBuilder iris)
                || iris.iris$mode() != VertexFormat.Mode.TRIANGLES
                || iris.iris$vertexCount() != 0) {
            return null;
        }

        VertexFormat format = iris.iris$format();
        // The Iris entity layout requires extending mode, non-terrain and no normal/UV1 injection.
        // The two vanilla layouts require non-extending mode. Each branch also checks identity,
        // stride and element offsets, so fill's hard-coded offsets match.
        if (iris.iris$extending()
                && !iris.iris$isTerrain()
                && !iris.iris$injectNormalAndUV1()
                && format == IrisVertexFormats.ENTITY
                && validateIrisEntityFormat(format)) {
            return FormatKind.IRIS_ENTITY;
        }
        if (!iris.iris$extending()
                && format == DefaultVertexFormat.f_85812_
                && validateVanillaEntityFormat(format)) {
            return FormatKind.VANILLA_ENTITY;
        }
        if (!iris.iris$extending()
                && format == DefaultVertexFormat.f_85817_
                && validatePositionTexFormat(format)) {
            return FormatKind.POSITION_TEX;
        }
        return null;
    }

    private static boolean fill(
            ByteBuffer data, FormatKind format, float[] batch, Matrix4f pose, Matrix3f normal,
            int light, int argb, float uOffset, float vOffset,
            BiFunction<Vector4f, Integer, Integer> alphaOverride, boolean applyFaceAlpha) {
        // The position-tex layout writes only position and texture, so light, color, normals and
        // alpha overrides play no part in it.
        if (format == FormatKind.POSITION_TEX) {
            return fillPositionTex(data, batch, pose, uOffset, vOffset);
        }

        // These entity ids stay zero for the vanilla layout, which never writes them. For Iris
        // they are read once per batch and narrowed to short to fit the 2-byte fields at 36, 38
        // and 40.
        short currentEntity = 0;
        short currentBlockEntity = 0;
        short currentItem = 0;
        int offset = 0;
        if (format == FormatKind.IRIS_ENTITY) {
            CapturedRenderingState state = CapturedRenderingState.INSTANCE;
            currentEntity = (short) state.getCurrentRenderedEntity();
            currentBlockEntity = (short) state.getCurrentRenderedBlockEntity();
            currentItem = (short) state.getCurrentRenderedItem();
        }

        // Floats per triangle; the outer loop advances one triangle at a time.
        int componentBatchStride = VERTICES_PER_TRIANGLE * STRIDE;
        // Vertex alpha is zeroed only under the YZZ override with face alpha applied. Every other
        // accepted case writes the argb alpha unchanged.
        boolean yZeroCutoff = applyFaceAlpha && alphaOverride == Face.alphaOverrideYZZ;
        // The color is split once; every vertex in the batch gets the same RGB.
        int red = FastColor.ARGB32.m_13665_(argb);
        int green = FastColor.ARGB32.m_13667_(argb);
        int blue = FastColor.ARGB32.m_13669_(argb);
        int alpha = FastColor.ARGB32.m_13655_(argb);

        for (int primitive = 0; primitive < batch.length; primitive += componentBatchStride) {
            // Tangent and bitangent are stored once per triangle, in the first vertex's slots.
            float tangentX = transformDirectionX(pose, batch[primitive + TANGENT_X],
                    batch[primitive + TANGENT_Y], batch[primitive + TANGENT_Z]);
            // Directions are transformed by the pose's upper 3x3 only, without translation, then
            // normalized.
            float tangentY = transformDirectionY(pose, batch[primitive + TANGENT_X],
                    batch[primitive + TANGENT_Y], batch[primitive + TANGENT_Z]);
            float tangentZ = transformDirectionZ(pose, batch[primitive + TANGENT_X],
                    batch[primitive + TANGENT_Y], batch[primitive + TANGENT_Z]);
            float tangentLength = length(tangentX, tangentY, tangentZ);
            float bitangentX = transformDirectionX(pose, batch[primitive + BITANGENT_X],
                    batch[primitive + BITANGENT_Y], batch[primitive + BITANGENT_Z]);
            float bitangentY = transformDirectionY(pose, batch[primitive + BITANGENT_X],
                    batch[primitive + BITANGENT_Y], batch[primitive + BITANGENT_Z]);
            float bitangentZ = transformDirectionZ(pose, batch[primitive + BITANGENT_X],
                    batch[primitive + BITANGENT_Y], batch[primitive + BITANGENT_Z]);
            float bitangentLength = length(bitangentX, bitangentY, bitangentZ);
            // The negated comparison also rejects NaN from length(), since NaN > 0 is false. A
            // zero tangent gives length 0, so the whole batch returns false and the caller draws
            // it itself.
            if (!(tangentLength > 0.0F) || !(bitangentLength > 0.0F)) {
                return false;
            }
            tangentX /= tangentLength;
            tangentY /= tangentLength;
            tangentZ /= tangentLength;
            bitangentX /= bitangentLength;
            bitangentY /= bitangentLength;
            bitangentZ /= bitangentLength;

            // The mid-texture coordinate is shared by all three vertices of the triangle and is
            // written only in the Iris layout.
            float middleU = batch[primitive + MID_U] + uOffset;
            float middleV = batch[primitive + MID_V] + vOffset;
            for (int vertex = 0; vertex < VERTICES_PER_TRIANGLE; vertex++) {
                int index = primitive + vertex * STRIDE;
                int flags = (int) batch[index + FLAGS];
                float x = batch[index + PX];
                float y = batch[index + PY];
                float z = batch[index + PZ];

                // Flags are stored as floats in the batch and cast back to int. HAS_SMOOTH_NORMAL
                // selects the three floats at SMOOTH_NX, otherwise those at FLAT_NX are used.
                int normalIndex = index + ((flags & HAS_SMOOTH_NORMAL) != 0 ? SMOOTH_NX : FLAT_NX);
                float normalX = transformNormalX(normal, batch[normalIndex], batch[normalIndex + 1],
                        batch[normalIndex + 2]);
                float normalY = transformNormalY(normal, batch[normalIndex], batch[normalIndex + 1],
                        batch[normalIndex + 2]);
                float normalZ = transformNormalZ(normal, batch[normalIndex], batch[normalIndex + 1],
                        batch[normalIndex + 2]);
                // The normal is renormalized because the normal matrix may scale it.
                float normalLength = length(normalX, normalY, normalZ);
                if (!(normalLength > 0.0F)) {
                    return false;
                }
                normalX /= normalLength;
                normalY /= normalLength;
                normalZ /= normalLength;

                // Project the triangle tangent onto the plane of this vertex's normal.
                float normalDot = tangentX * normalX + tangentY * normalY + tangentZ * normalZ;
                // This subtracts the normal's share: t' = t - n(t·n). For t = (1,0,0) and n =
                // (0.6,0.8,0), the dot is 0.6 and t' = (0.64,-0.48,0), with length 0.8, giving
                // (0.8,-0.6,0). A tangent parallel to the normal leaves length 0 and fails the
                // batch.
                float sideTangentX = tangentX - normalX * normalDot;
                float sideTangentY = tangentY - normalY * normalDot;
                float sideTangentZ = tangentZ - normalZ * normalDot;
                float tangentOrthogonalLength = length(sideTangentX, sideTangentY, sideTangentZ);
                if (!(tangentOrthogonalLength > 0.0F)) {
                    return false;
                }
                sideTangentX /= tangentOrthogonalLength;
                sideTangentY /= tangentOrthogonalLength;
                sideTangentZ /= tangentOrthogonalLength;

                // This is t' × n. The handedness is -1 when the bitangent points against it and +1
                // otherwise, including at exactly zero.
                float bitangentCrossNormalX = sideTangentY * normalZ - sideTangentZ * normalY;
                float bitangentCrossNormalY = sideTangentZ * normalX - sideTangentX * normalZ;
                float bitangentCrossNormalZ = sideTangentX * normalY - sideTangentY * normalX;
                float tangentHandedness =
                        bitangentX * bitangentCrossNormalX
                                + bitangentY * bitangentCrossNormalY
                                + bitangentZ * bitangentCrossNormalZ
                                < 0.0F
                                ? -1.0F
                                : 1.0F;

                // Untextured vertices get (0,0) with no offset applied.
                float u = textureU(batch, index, flags, uOffset);
                float v = textureV(batch, index, flags, vOffset);

                // Only vertices flagged ALPHA_Y_ZERO become transparent, and only under the YZZ
                // cutoff.
                int outputAlpha = alpha;
                if (yZeroCutoff
                        && (flags & ALPHA_Y_ZERO) != 0) {
                    outputAlpha = 0;
                }

                // A full affine transform, including the translation column m30..m32, unlike the
                // direction helpers.
                float transformedX = pose.m00() * x + pose.m10() * y + pose.m20() * z + pose.m30();
                float transformedY = pose.m01() * x + pose.m11() * y + pose.m21() * z + pose.m31();
                float transformedZ = pose.m02() * x + pose.m12() * y + pose.m22() * z + pose.m32();

                // The vanilla entity bytes: position floats at 0, color bytes R,G,B,A at 12..15,
                // texture at 16, the overlay constant at 24, light at 28, normals packed by
                // BufferVertexConsumer.m_85774_ at 32..34, and a zero byte at 35.
                data.putFloat(offset, transformedX);
                data.putFloat(offset + 4, transformedY);
                data.putFloat(offset + 8, transformedZ);
                data.put(offset + 12, (byte) red);
                data.put(offset + 13, (byte) green);
                data.put(offset + 14, (byte) blue);
                data.put(offset + 15, (byte) outputAlpha);
                data.putFloat(offset + 16, u);
                data.putFloat(offset + 20, v);
                data.putInt(offset + 24, OverlayTexture.f_118083_);
                data.putInt(offset + 28, light);
                data.put(offset + 32, BufferVertexConsumer.m_85774_(normalX));
                data.put(offset + 33, BufferVertexConsumer.m_85774_(normalY));
                data.put(offset + 34, BufferVertexConsumer.m_85774_(normalZ));
                data.put(offset + 35, (byte) 0);

                // The Iris extension: entity ids, the mid-texture pair, the tangent packed by
                // NormI8 with its handedness in w, and a zero padding short.
                if (format == FormatKind.IRIS_ENTITY) {
                    data.putShort(offset + 36, currentEntity);
                    data.putShort(offset + 38, currentBlockEntity);
                    data.putShort(offset + 40, currentItem);
                    data.putFloat(offset + 42, middleU);
                    data.putFloat(offset + 46, middleV);
                    data.putInt(offset + 50, NormI8.pack(sideTangentX, sideTangentY, sideTangentZ, tangentHandedness));
                    data.putShort(offset + 54, (short) 0);
                }

                // After N vertices the offset is N * stride, which equals the byteCount that
                // tryRender sized the buffer for.
                offset += format.stride;
            }
        }

        // Position and limit mark exactly the written bytes for putBulkData.
        data.position(0);
        data.limit(offset);
        return true;
    }

    private static boolean fillPositionTex(
            ByteBuffer data, float[] batch, Matrix4f pose, float uOffset, float vOffset) {
        // Vertices are handled one at a time with no tangent or normal work, so this path has no
        // rejection case and always returns true.
        int offset = 0;
        for (int component = 0; component < batch.length; component += STRIDE) {
            int flags = (int) batch[component + FLAGS];
            float x = batch[component + PX];
            float y = batch[component + PY];
            float z = batch[component + PZ];

            float u = textureU(batch, component, flags, uOffset);
            float v = textureV(batch, component, flags, vOffset);

            float transformedX = pose.m00() * x + pose.m10() * y + pose.m20() * z + pose.m30();
            float transformedY = pose.m01() * x + pose.m11() * y + pose.m21() * z + pose.m31();
            float transformedZ = pose.m02() * x + pose.m12() * y + pose.m22() * z + pose.m32();

            data.putFloat(offset, transformedX);
            data.putFloat(offset + 4, transformedY);
            data.putFloat(offset + 8, transformedZ);
            data.putFloat(offset + 12, u);
            data.putFloat(offset + 16, v);
            offset += POSITION_TEX_STRIDE;
        }

        data.position(0);
        data.limit(offset);
        return true;
    }

    /** Textured vertices get their offset coordinate nudged slightly toward the averaged coordinate. */
    private static float textureU(float[] batch, int index, int flags, float uOffset) {
        // For u = 0.5, average 0.4 and offset 0.1 the result is 0.6 - TEXTURE_OFFSET. When u
        // equals the average, TEXTURE_OFFSET is added.
        if ((flags & HAS_TEXTURE) == 0) {
            return 0.0F;
        }
        float u = batch[index + U];
        float averageU = batch[index + AVG_U];
        return u + uOffset + (u > averageU ? -TEXTURE_OFFSET : TEXTURE_OFFSET);
    }

    /**
     * This mirrors textureU on the V components, with the same rule for equal values.
     */
    private static float textureV(float[] batch, int index, int flags, float vOffset) {
        if ((flags & HAS_TEXTURE) == 0) {
            return 0.0F;
        }
        float v = batch[index + V];
        float averageV = batch[index + AVG_V];
        return v + vOffset + (v > averageV ? -TEXTURE_OFFSET : TEXTURE_OFFSET);
    }

    private static ByteBuffer acquireScratch(int byteCount) {
        // The range is rechecked here so the helper never allocates zero bytes or more than the
        // cap.
        if (byteCount <= 0 || byteCount > MAX_SCRATCH_BYTES) {
            return null;
        }
        // The buffer only grows until clearNow frees it. Byte order is set on each new buffer
        // object, because a fresh ByteBuffer defaults to big-endian.
        if (scratch == null) {
            scratch = MemoryUtil.memAlloc(nextPowerOfTwo(byteCount)).order(ByteOrder.nativeOrder());
        } else if (scratch.capacity() < byteCount) {
            scratch = MemoryUtil.memRealloc(scratch, nextPowerOfTwo(byteCount)).order(ByteOrder.nativeOrder());
        }
        // This resets the position and limit left by the previous batch.
        scratch.clear();
        return scratch;
    }

    /**
     * Capacity is rounded up to a power of two and clamped to [1024, 8 MiB]. 1500 gives
     * highestOneBit(1499) = 1024, doubled to 2048. 1024 gives 512 doubled to 1024, and 1 gives
     * highestOneBit(0) = 0, which falls back to 1024. Because inputs never exceed the cap, the
     * result is always at least the input.
     */
    private static int nextPowerOfTwo(int value) {
        int high = Integer.highestOneBit(value - 1);
        int capacity = high <= 0 ? 1024 : high << 1;
        return Math.min(MAX_SCRATCH_BYTES, Math.max(1024, capacity));
    }

    /**
     * Identity alone is not enough: stride and element offsets are also checked so that fill's
     * fixed byte positions are correct.
     */
    private static boolean validateVanillaEntityFormat(VertexFormat format) {
        return format == DefaultVertexFormat.f_85812_
                && format.m_86020_() == VANILLA_ENTITY_STRIDE
                && validateEntityElements(format, false);
    }

    private static boolean validateIrisEntityFormat(VertexFormat format) {
        return format == IrisVertexFormats.ENTITY
                && format.m_86020_() == IRIS_ENTITY_STRIDE
                && validateEntityElements(format, true);
    }

    /**
     * Both entity layouts share the same first seven elements at fixed offsets. The Iris layout
     * must have exactly four more, at 36, 42, 50 and 54, making 11 in total.
     */
    private static boolean validateEntityElements(VertexFormat format, boolean iris) {
        List<VertexFormatElement> elements = format.m_86023_();
        int expectedElements = iris ? 11 : 7;
        if (elements.size() != expectedElements
                || elements.get(0) != DefaultVertexFormat.f_85804_
                || elements.get(1) != DefaultVertexFormat.f_85805_
                || elements.get(2) != DefaultVertexFormat.f_85806_
                || elements.get(3) != DefaultVertexFormat.f_85807_
                || elements.get(4) != DefaultVertexFormat.f_85808_
                || elements.get(5) != DefaultVertexFormat.f_85809_
                || elements.get(6) != DefaultVertexFormat.f_85810_
                || format.getOffset(0) != 0
                || format.getOffset(1) != 12
                || format.getOffset(2) != 16
                || format.getOffset(3) != 24
                || format.getOffset(4) != 28
                || format.getOffset(5) != 32
                || format.getOffset(6) != 35) {
            return false;
        }
        return !iris
                || (elements.get(7) == IrisVertexFormats.ENTITY_ID_ELEMENT
                && elements.get(8) == IrisVertexFormats.MID_TEXTURE_ELEMENT
                && elements.get(9) == IrisVertexFormats.TANGENT_ELEMENT
                && elements.get(10) == IrisVertexFormats.PADDING_SHORT
                && format.getOffset(7) == 36
                && format.getOffset(8) == 42
                && format.getOffset(9) == 50
                && format.getOffset(10) == 54);
    }

    /**
     * Exactly two elements are allowed: position at 0 and texture at 12, with a 20-byte stride.
     */
    private static boolean validatePositionTexFormat(VertexFormat format) {
        List<VertexFormatElement> elements = format.m_86023_();
        return format == DefaultVertexFormat.f_85817_
                && format.m_86020_() == POSITION_TEX_STRIDE
                && elements.size() == 2
                && elements.get(0) == DefaultVertexFormat.f_85804_
                && elements.get(1) == DefaultVertexFormat.f_85806_
                && format.getOffset(0) == 0
                && format.getOffset(1) == 12;
    }

    /**
     * Any public void method of BufferBuilder that takes a single ByteBuffer counts as a match;
     * the method name is not checked.
     */
    private static boolean hasPutBulkData() {
        try {
            for (Method method : BufferBuilder.class.getMethods()) {
                if (method.getReturnType() == void.class
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0] == ByteBuffer.class) {
                    return true;
                }
            }
        } catch (LinkageError ignored) {
            // A failed lookup counts as unavailable.
        }
        return false;
    }

    /**
     * These apply the pose's upper 3x3 to a direction, as M * v with JOML's column-major mXY
     * fields; translation is ignored.
     */
    private static float transformDirectionX(Matrix4f matrix, float x, float y, float z) {
        return matrix.m00() * x + matrix.m10() * y + matrix.m20() * z;
    }

    private static float transformDirectionY(Matrix4f matrix, float x, float y, float z) {
        return matrix.m01() * x + matrix.m11() * y + matrix.m21() * z;
    }

    private static float transformDirectionZ(Matrix4f matrix, float x, float y, float z) {
        return matrix.m02() * x + matrix.m12() * y + matrix.m22() * z;
    }

    /**
     * Normals go through the separate normal matrix using the same M * v pattern.
     */
    private static float transformNormalX(Matrix3f matrix, float x, float y, float z) {
        return matrix.m00() * x + matrix.m10() * y + matrix.m20() * z;
    }

    private static float transformNormalY(Matrix3f matrix, float x, float y, float z) {
        return matrix.m01() * x + matrix.m11() * y + matrix.m21() * z;
    }

    private static float transformNormalZ(Matrix3f matrix, float x, float y, float z) {
        return matrix.m02() * x + matrix.m12() * y + matrix.m22() * z;
    }

    /** Vector length, or NaN when the squared length is not finite. */
    private static float length(float x, float y, float z) {
        float squared = x * x + y * y + z * z;
        return Float.isFinite(squared) ? (float) Math.sqrt(squared) : Float.NaN;
    }

    /**
     * Each kind's stride sizes the byte count in tryRender and advances the write offset in fill.
     */
    private enum FormatKind {
        VANILLA_ENTITY(VANILLA_ENTITY_STRIDE),
        IRIS_ENTITY(IRIS_ENTITY_STRIDE),
        POSITION_TEX(POSITION_TEX_STRIDE);

        final int stride;

        FormatKind(int stride) {
            this.stride = stride;
        }
    }
}

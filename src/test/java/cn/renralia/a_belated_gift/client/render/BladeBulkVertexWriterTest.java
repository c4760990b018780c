/*
 * Tests when a baked blade mesh reaches a BufferBuilder through putBulkData instead of vertex by
 * vertex, and that both paths give the same bytes. Each case renders the shared 'blade' mesh into
 * a new builder and reads the finished buffer's vertex count, bulk count and bytes. The mesh has
 * 36 vertices of 36 bytes, so one batch is 1296 bytes.
 */
package cn.renralia.a_belated_gift.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import host.GameHost;

import java.nio.ByteBuffer;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.init.DefaultResources;

import net.irisshaders.iris.vertices.IrisVertexFormats;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Whole triangle batches are written through putBulkData, else vertex by vertex. */
class BladeBulkVertexWriterTest {
    /**
     * Baked once in start and shared by every test.
     */
    private static BakedModel.BakedMesh mesh;

    @BeforeAll
    static void start() throws Exception {
        GameHost.start(new GameHost.Options(null, false, false, false));
        BakedModel model = ((BakedModelAccess) BladeModelManager.getInstance()
                .getModel(DefaultResources.resourceDefaultModel)).abg$getBakedModel();
        mesh = model.getSingleMesh("blade");
    }

    /** Renders the blade mesh {@code times} times into one new builder. */
    private static BufferBuilder.RenderedBuffer render(VertexFormat.Mode mode, VertexFormat format, int times) {
        // A 256-byte start is smaller than one 1296-byte batch, so the builder has to grow while
        // writing.
        BufferBuilder builder = new BufferBuilder(256);
        builder.m_166779_(mode, format);
        PoseStack poseStack = new PoseStack();
        poseStack.m_252880_(1.0F, 2.0F, 3.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(30.0F));
        for (int i = 0; i < times; i++) {
            mesh.render(builder, poseStack, 0xF000F0, 0xCC8040FF);
        }
        return builder.m_231175_();
    }

    @Test
    void aBatchIntoAFreshEntityBuilderIsWrittenInBulkAsTheVertexPathWritesIt() {
        BufferBuilder.RenderedBuffer bulk = render(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85812_, 1);
        assertEquals(36, bulk.bulkVertices());
        // The second batch finds vertices in the builder and goes vertex by vertex.
        BufferBuilder.RenderedBuffer twice = render(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85812_, 2);
        assertEquals(72, twice.vertexCount());
        assertEquals(36, twice.bulkVertices());
        ByteBuffer expected = bulk.data();
        // The second batch starts at byte 36 * 36 = 1296, and slice resets the byte order to
        // big-endian, so the expected buffer's order is set again before any float is read.
        ByteBuffer actual = twice.data().slice(36 * 36, 36 * 36).order(expected.order());
        for (int vertex = 0; vertex < 36 * 36; vertex += 36) {
            for (int offset = 0; offset < 12; offset += 4) {
                assertEquals(expected.getFloat(vertex + offset), actual.getFloat(vertex + offset), 1.0E-5F);
            }
            for (int offset = 12; offset < 32; offset++) {
                assertEquals(expected.get(vertex + offset), actual.get(vertex + offset), "byte " + offset);
            }
            // Bytes 32 to 34 are the normal read in the last test and may differ by one unit
            // between the paths; byte 35 is not compared.
            for (int offset = 32; offset < 35; offset++) {
                assertTrue(Math.abs(expected.get(vertex + offset) - actual.get(vertex + offset)) <= 1);
            }
        }
    }

    @Test
    void otherModesFormatsAndAlphaOverridesGoVertexByVertex() {
        // Another format in TRIANGLES mode still goes in bulk, while QUADS mode on the next line
        // does not.
        assertEquals(36, render(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85817_, 1).bulkVertices());
        assertEquals(0, render(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_, 1).bulkVertices());
        // Iris's entity format counts only while Iris itself extends the builder.
        assertEquals(0, render(VertexFormat.Mode.TRIANGLES, IrisVertexFormats.ENTITY, 1).bulkVertices());
        try {
            // An override set to alphaOverrideYZZ keeps the bulk path, but one that changes alpha,
            // such as halving it, sends the batch vertex by vertex.
            Face.alphaOverride = Face.alphaOverrideYZZ;
            assertEquals(36, render(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85812_, 1).bulkVertices());
            Face.alphaOverride = (position, alpha) -> alpha / 2;
            assertEquals(0, render(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85812_, 1).bulkVertices());
        } finally {
            // Face.alphaOverride is static, so it is reset even when an assertion fails, leaving
            // other tests on the default.
            Face.resetAlphaOverride();
        }
    }

    @Test
    void normalsFollowThePoseUnderANonUniformScaleOnBothPaths() {
        for (VertexFormat.Mode mode : new VertexFormat.Mode[] {VertexFormat.Mode.TRIANGLES, VertexFormat.Mode.QUADS}) {
            BufferBuilder builder = new BufferBuilder(256);
            builder.m_166779_(mode, DefaultVertexFormat.f_85812_);
            PoseStack poseStack = new PoseStack();
            poseStack.m_85841_(3.0F, 1.0F, 1.0F);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(30.0F));
            mesh.render(builder, poseStack, 0xF000F0, 0xCC8040FF);
            ByteBuffer data = builder.m_231175_().data();
            // Steps three vertices (108 bytes) at a time over the first 36 vertices and treats
            // each group as one triangle, which gives 12 groups.
            for (int triangle = 0; triangle < 36 * 36; triangle += 3 * 36) {
                Vector3f first = position(data, triangle);
                // The face normal is the normalized cross product of the edges from the first
                // vertex to the second and third; position returns new vectors, so the in-place
                // sub leaves first unchanged.
                Vector3f face = position(data, triangle + 36).sub(first)
                        .cross(position(data, triangle + 72).sub(first)).normalize();
                for (int vertex = triangle; vertex < triangle + 3 * 36; vertex += 36) {
                    Vector3f normal = new Vector3f(data.get(vertex + 32), data.get(vertex + 33),
                            data.get(vertex + 34)).normalize();
                    // Requiring a dot product within 0.01 of 1 allows about 8 degrees between the
                    // vertex normal and the face normal.
                    assertEquals(1.0F, face.dot(normal), 0.01F, mode + " vertex " + vertex / 36);
                }
            }
        }
    }

    private static Vector3f position(ByteBuffer data, int offset) {
        return new Vector3f(data.getFloat(offset), data.getFloat(offset + 4), data.getFloat(offset + 8));
    }
}

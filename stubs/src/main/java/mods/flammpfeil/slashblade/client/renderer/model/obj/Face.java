// Stand-in for SlashBlade's OBJ Face: emits its vertices one by one, with the current alpha
// override and UV operator, texture coordinates nudged toward the face's centre.
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import java.util.function.BiFunction;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class Face {
    public static final BiFunction<Vector4f, Integer, Integer> alphaNoOverride = (position, alpha) -> alpha;
    public static final BiFunction<Vector4f, Integer, Integer> alphaOverrideYZZ =
            (position, alpha) -> position.y() == 0 ? 0 : alpha;
    public static BiFunction<Vector4f, Integer, Integer> alphaOverride = alphaNoOverride;
    public static Vector4f uvOperator = new Vector4f(1, 1, 0, 0);
    private static final float TEXTURE_OFFSET = 0.0005F;

    public Vertex[] vertices;
    public Vertex[] vertexNormals;
    public Vertex faceNormal;
    public TextureCoordinate[] textureCoordinates;

    public static void resetAlphaOverride() {
        alphaOverride = alphaNoOverride;
    }

    public static void resetUvOperator() {
        uvOperator = new Vector4f(1, 1, 0, 0);
    }

    public Vertex calculateFaceNormal() {
        Vector3f first = new Vector3f(vertices[1].x - vertices[0].x, vertices[1].y - vertices[0].y,
                vertices[1].z - vertices[0].z);
        Vector3f second = new Vector3f(vertices[2].x - vertices[0].x, vertices[2].y - vertices[0].y,
                vertices[2].z - vertices[0].z);
        Vector3f normal = first.cross(second).normalize();
        return new Vertex(normal.x(), normal.y(), normal.z());
    }

    public void addFaceForRender(VertexConsumer consumer, PoseStack poseStack, int light, int color) {
        if (faceNormal == null) {
            faceNormal = calculateFaceNormal();
        }
        float averageU = 0.0F;
        float averageV = 0.0F;
        boolean textured = textureCoordinates != null && textureCoordinates.length > 0;
        if (textured) {
            for (TextureCoordinate coordinate : textureCoordinates) {
                averageU += coordinate.u * uvOperator.x() + uvOperator.z();
                averageV += coordinate.v * uvOperator.y() + uvOperator.w();
            }
            averageU /= textureCoordinates.length;
            averageV /= textureCoordinates.length;
        }
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normalMatrix = poseStack.m_85850_().m_252943_();
        for (int i = 0; i < vertices.length; i++) {
            Vertex position = vertices[i];
            int alpha = alphaOverride.apply(new Vector4f(position.x, position.y, position.z, 1.0F),
                    FastColor.ARGB32.m_13655_(color));
            consumer.m_252986_(pose, position.x, position.y, position.z).m_6122_(FastColor.ARGB32.m_13665_(color),
                    FastColor.ARGB32.m_13667_(color), FastColor.ARGB32.m_13669_(color), alpha);
            if (textured) {
                float u = textureCoordinates[i].u * uvOperator.x() + uvOperator.z();
                float v = textureCoordinates[i].v * uvOperator.y() + uvOperator.w();
                consumer.m_7421_(u + (u > averageU ? -TEXTURE_OFFSET : TEXTURE_OFFSET),
                        v + (v > averageV ? -TEXTURE_OFFSET : TEXTURE_OFFSET));
            } else {
                consumer.m_7421_(0.0F, 0.0F);
            }
            Vertex normal = vertexNormals != null ? vertexNormals[i] : faceNormal;
            Vector3f transformed = new Vector3f(normal.x, normal.y, normal.z).mul(normalMatrix).normalize();
            consumer.m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_5601_(transformed.x(), transformed.y(), transformed.z()).m_5752_();
        }
    }
}

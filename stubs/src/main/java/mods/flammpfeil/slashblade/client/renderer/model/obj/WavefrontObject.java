// Stand-in for SlashBlade's WavefrontObject: parses an OBJ file's o/g groups, v, vt, vn and f
// lines into groups of faces, and tessellates the chosen groups face by face.
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.opengl.GL11;

public class WavefrontObject {
    public ArrayList<GroupObject> groupObjects = new ArrayList<>();
    private final List<Vertex> positions = new ArrayList<>();
    private final List<Vertex> normals = new ArrayList<>();
    private final List<TextureCoordinate> textureCoordinates = new ArrayList<>();

    public WavefrontObject(ResourceLocation location) {
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(location)) {
            load(in);
        } catch (IOException failure) {
            throw new UncheckedIOException("Cannot load model " + location, failure);
        }
    }

    public WavefrontObject(String name, InputStream in) {
        try {
            load(in);
        } catch (IOException failure) {
            throw new UncheckedIOException("Cannot load model " + name, failure);
        }
    }

    private void load(InputStream in) throws IOException {
        GroupObject group = null;
        for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
            String[] tokens = line.trim().split("\\s+");
            switch (tokens[0]) {
                case "v" -> positions.add(vertex(tokens));
                case "vn" -> normals.add(vertex(tokens));
                case "vt" -> textureCoordinates.add(
                        new TextureCoordinate(Float.parseFloat(tokens[1]), 1.0F - Float.parseFloat(tokens[2])));
                case "o", "g" -> {
                    group = new GroupObject(tokens.length > 1 ? tokens[1] : "", -1);
                    groupObjects.add(group);
                }
                case "f" -> {
                    if (group == null) {
                        group = new GroupObject("default", -1);
                        groupObjects.add(group);
                    }
                    Face face = face(tokens);
                    if (group.glDrawingMode == -1) {
                        group.glDrawingMode = face.vertices.length == 4 ? GL11.GL_QUADS : GL11.GL_TRIANGLES;
                    }
                    group.faces.add(face);
                }
                default -> {
                }
            }
        }
    }

    private static Vertex vertex(String[] tokens) {
        return new Vertex(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]));
    }

    private Face face(String[] tokens) {
        Face face = new Face();
        int count = tokens.length - 1;
        face.vertices = new Vertex[count];
        for (int i = 0; i < count; i++) {
            String[] indices = tokens[i + 1].split("/");
            face.vertices[i] = positions.get(Integer.parseInt(indices[0]) - 1);
            if (indices.length > 1 && !indices[1].isEmpty()) {
                if (face.textureCoordinates == null) {
                    face.textureCoordinates = new TextureCoordinate[count];
                }
                face.textureCoordinates[i] = textureCoordinates.get(Integer.parseInt(indices[1]) - 1);
            }
            if (indices.length > 2) {
                if (face.vertexNormals == null) {
                    face.vertexNormals = new Vertex[count];
                }
                face.vertexNormals[i] = normals.get(Integer.parseInt(indices[2]) - 1);
            }
        }
        face.faceNormal = face.calculateFaceNormal();
        return face;
    }

    public void tessellateAll(VertexConsumer consumer, PoseStack poseStack, int light, int color) {
        for (GroupObject group : groupObjects) {
            group.render(consumer, poseStack, light, color);
        }
    }

    public void tessellateOnly(VertexConsumer consumer, PoseStack poseStack, int light, int color, String... groupNames) {
        for (GroupObject group : groupObjects) {
            for (String name : groupNames) {
                if (name.equalsIgnoreCase(group.name)) {
                    group.render(consumer, poseStack, light, color);
                }
            }
        }
    }

    public void tessellatePart(VertexConsumer consumer, PoseStack poseStack, int light, int color, String partName) {
        tessellateOnly(consumer, poseStack, light, color, partName);
    }

    public void tessellateAllExcept(VertexConsumer consumer, PoseStack poseStack, int light, int color,
                                    String... excludedGroupNames) {
        outer:
        for (GroupObject group : groupObjects) {
            for (String name : excludedGroupNames) {
                if (name.equalsIgnoreCase(group.name)) {
                    continue outer;
                }
            }
            group.render(consumer, poseStack, light, color);
        }
    }
}

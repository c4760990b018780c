// Stand-in for SlashBlade's OBJ GroupObject: a named group of faces (4 = triangles, 7 = quads).
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import java.util.ArrayList;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class GroupObject {
    public String name;
    public ArrayList<Face> faces = new ArrayList<>();
    public int glDrawingMode;

    public GroupObject(String name, int glDrawingMode) {
        this.name = name;
        this.glDrawingMode = glDrawingMode;
    }

    public void render(VertexConsumer consumer, PoseStack poseStack, int light, int color) {
        for (Face face : faces) {
            face.addFaceForRender(consumer, poseStack, light, color);
        }
    }
}

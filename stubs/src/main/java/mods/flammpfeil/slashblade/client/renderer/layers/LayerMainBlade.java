// Stand-in for SlashBlade's LayerMainBlade: poses the holder's MMD skeleton at the combo frame
// (the swing time; an idle holder keeps frame 0), then draws the held blade at hardpointA and its
// sheath at hardpointB, each with its luminous part.
package mods.flammpfeil.slashblade.client.renderer.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import jp.nyatla.nymmd.MmdMotionPlayerGL2;
import jp.nyatla.nymmd.MmdPmdModel_BasicClass;
import jp.nyatla.nymmd.MmdVmdMotion_BasicClass;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.client.renderer.util.MSAutoCloser;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4d;
import org.joml.Matrix4f;

public class LayerMainBlade<T extends LivingEntity> {
    public final MmdMotionPlayerGL2 motionPlayer = new MmdMotionPlayerGL2();

    public LayerMainBlade() {
        motionPlayer.setPmd(new MmdPmdModel_BasicClass(
                new String[] {"center", "arm", "hardpointA", "hardpointB"}, new int[] {-1, 0, 1, 0},
                new float[][] {{0, 10, 0}, {4, 22, 0}, {4, 12, 2}, {-3, 9, 2}},
                new float[][] {{4, 22, 0}, {4, 12, 0}, {5, 12, 0}}, new int[] {1, 1, 1}));
        motionPlayer.setVmd(new MmdVmdMotion_BasicClass().addKeyFrame("arm", 0, 0).addKeyFrame("arm", 10, -120)
                .addKeyFrame("center", 0, 0).addKeyFrame("center", 10, 15));
    }

    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing,
                       float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack stack = entity.m_21205_();
        if (!(stack.m_41720_() instanceof ItemSlashBlade)) {
            return;
        }
        motionPlayer.updateMotion(entity.f_20913_);
        WavefrontObject model = BladeModelManager.getInstance().getModel(ItemSlashBlade.getModel(stack));
        ResourceLocation texture = ItemSlashBlade.getTexture(stack);
        renderAt("hardpointA", "blade", stack, model, texture, poseStack, buffers, light);
        renderAt("hardpointB", "sheath", stack, model, texture, poseStack, buffers, light);
    }

    private void renderAt(String bone, String part, ItemStack stack, WavefrontObject model, ResourceLocation texture,
                          PoseStack poseStack, MultiBufferSource buffers, int light) {
        int index = motionPlayer.getBoneIndexByName(bone);
        try (MSAutoCloser ignored = MSAutoCloser.pushMatrix(poseStack)) {
            poseStack.m_85841_(0.0625F, 0.0625F, 0.0625F);
            if (index >= 0) {
                poseStack.m_252931_(new Matrix4f(new Matrix4d().set(motionPlayer._skinning_mat[index].m)));
            }
            poseStack.m_85841_(0.125F, 0.125F, 0.125F);
            BladeRenderState.renderOverrided(stack, model, part, texture, poseStack, buffers, light);
            BladeRenderState.renderOverridedLuminous(stack, model, part + "_luminous", texture, poseStack, buffers, light);
        }
    }
}

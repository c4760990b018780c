// Stand-in for SlashBlade's DriveRenderer: draws the drive model's base in its colour.
package mods.flammpfeil.slashblade.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.client.renderer.util.MSAutoCloser;
import mods.flammpfeil.slashblade.entity.EntityDrive;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * yaw, partialTicks and the entity's facing are ignored, so the drive is drawn unrotated at 0.015
 * scale, while SlashBlade's renderer orients it along the entity. The colour gets full alpha, so
 * 0x3333FF becomes 0xFF3333FF.
 */
public class DriveRenderer<T extends EntityDrive> extends EntityRenderer<T> {
    private static final ResourceLocation MODEL = SlashBlade.prefix("model/util/drive.obj");
    private static final ResourceLocation TEXTURE = SlashBlade.prefix("model/util/ss.png");

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }

    @Override
    public void render(T entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        try (MSAutoCloser ignored = MSAutoCloser.pushMatrix(poseStack)) {
            poseStack.m_85841_(0.015F, 0.015F, 0.015F);
            BladeRenderState.setCol(entity.getColor() | 0xFF000000);
            BladeRenderState.renderOverridedLuminous(ItemStack.f_41583_, BladeModelManager.getInstance().getModel(MODEL),
                    "base", TEXTURE, poseStack, buffers, light);
        }
    }
}

// Stand-in for SlashBlade's BladeItemEntityRenderer: a dropped blade and its luminous part.
package mods.flammpfeil.slashblade.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.client.renderer.util.MSAutoCloser;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * yaw and partialTicks are ignored and no rotation or translation is applied, so the blade is
 * drawn at the entity origin at 1/128 scale (0.0078125), while SlashBlade positions and turns the
 * dropped blade.
 */
public class BladeItemEntityRenderer extends EntityRenderer<ItemEntity> {
    @Override
    public ResourceLocation getTextureLocation(ItemEntity entity) {
        return ItemSlashBlade.getTexture(entity.m_32055_());
    }

    @Override
    public void render(ItemEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers,
                       int light) {
        ItemStack stack = entity.m_32055_();
        WavefrontObject model = BladeModelManager.getInstance().getModel(ItemSlashBlade.getModel(stack));
        try (MSAutoCloser ignored = MSAutoCloser.pushMatrix(poseStack)) {
            poseStack.m_85841_(0.0078125F, 0.0078125F, 0.0078125F);
            BladeRenderState.renderOverrided(stack, model, "blade", getTextureLocation(entity), poseStack, buffers, light);
            BladeRenderState.renderOverridedLuminous(stack, model, "blade_luminous", getTextureLocation(entity),
                    poseStack, buffers, light);
        }
    }
}

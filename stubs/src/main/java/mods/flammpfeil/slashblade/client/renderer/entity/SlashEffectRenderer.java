// Stand-in for SlashBlade's SlashEffectRenderer: draws slash.obj's base with getTextureLocation.
package mods.flammpfeil.slashblade.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.client.renderer.util.MSAutoCloser;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * yaw and partialTicks are ignored, and no scale or rotation is applied, so slash.obj is drawn at
 * model size along the default axes, while SlashBlade turns the slash to the entity's yaw and
 * roll. The colour gets alpha 0xFF.
 */
public class SlashEffectRenderer<T extends EntitySlashEffect> extends EntityRenderer<T> {
    private static final ResourceLocation MODEL = SlashBlade.prefix("model/util/slash.obj");
    private static final ResourceLocation TEXTURE = SlashBlade.prefix("model/util/slash.png");

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }

    @Override
    public void render(T entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        try (MSAutoCloser ignored = MSAutoCloser.pushMatrix(poseStack)) {
            WavefrontObject model = BladeModelManager.getInstance().getModel(MODEL);
            BladeRenderState.setCol(entity.getColor() | 0xFF000000);
            BladeRenderState.renderOverridedColorWrite(ItemStack.f_41583_, model, "base", getTextureLocation(entity),
                    poseStack, buffers, light);
        }
    }
}

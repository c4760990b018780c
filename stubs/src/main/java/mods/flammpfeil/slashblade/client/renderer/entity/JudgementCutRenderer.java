// Stand-in for SlashBlade's JudgementCutRenderer: draws the slashdim model's base and wind.
package mods.flammpfeil.slashblade.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.client.renderer.util.MSAutoCloser;
import mods.flammpfeil.slashblade.entity.EntityJudgementCut;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * yaw and partialTicks are ignored, so both parts are drawn at 0.01 scale with no rotation or
 * animation over the entity's life, while SlashBlade's renderer animates the cut. Each part takes
 * the entity colour with alpha forced to 0xFF, so 0x00FF00 becomes 0xFF00FF00.
 */
public class JudgementCutRenderer<T extends EntityJudgementCut> extends EntityRenderer<T> {
    private static final ResourceLocation MODEL = SlashBlade.prefix("model/util/slashdim.obj");
    private static final ResourceLocation TEXTURE = SlashBlade.prefix("model/util/slashdim.png");

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }

    @Override
    public void render(T entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        try (MSAutoCloser ignored = MSAutoCloser.pushMatrix(poseStack)) {
            poseStack.m_85841_(0.01F, 0.01F, 0.01F);
            WavefrontObject model = BladeModelManager.getInstance().getModel(MODEL);
            for (String part : new String[] {"base", "wind"}) {
                BladeRenderState.setCol(entity.getColor() | 0xFF000000);
                BladeRenderState.renderOverridedColorWrite(ItemStack.f_41583_, model, part, TEXTURE, poseStack, buffers, light);
            }
        }
    }
}

// Stand-in for SlashBlade's SlashBladeTEISR: the blade item in GUI, on the ground, in frames and
// in hand.
package mods.flammpfeil.slashblade.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.client.renderer.util.MSAutoCloser;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Every display context is drawn the same way here, at 1/128 scale (0.0078125), and context and
 * overlay are ignored, while SlashBlade's renderer places GUI, ground, frame and hand views
 * differently.
 */
public class SlashBladeTEISR {
    public boolean renderBlade(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                               MultiBufferSource buffers, int light, int overlay) {
        if (!(stack.m_41720_() instanceof ItemSlashBlade)) {
            return false;
        }
        WavefrontObject model = BladeModelManager.getInstance().getModel(ItemSlashBlade.getModel(stack));
        ResourceLocation texture = ItemSlashBlade.getTexture(stack);
        try (MSAutoCloser ignored = MSAutoCloser.pushMatrix(poseStack)) {
            poseStack.m_85841_(0.0078125F, 0.0078125F, 0.0078125F);
            BladeRenderState.renderOverrided(stack, model, "blade", texture, poseStack, buffers, light);
            BladeRenderState.renderOverridedLuminous(stack, model, "blade_luminous", texture, poseStack, buffers, light);
        }
        return true;
    }
}

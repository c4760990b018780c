/*
 * Replaces the SlashBlade drive renderer. The handler cancels the original render at its head and
 * draws the drive model itself, or draws nothing when ShaderPackHelper asks to skip transient
 * effects. It fades the effect by the entity's remaining lifetime and orients it from the
 * interpolated rotation and roll. It then submits one luminous pass tinted with the entity colour,
 * which carries the computed alpha.
 */
package cn.renralia.a_belated_gift.mixin.client;

import cn.renralia.a_belated_gift.client.render.ShaderPackHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.entity.DriveRenderer;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.client.renderer.util.MSAutoCloser;
import mods.flammpfeil.slashblade.entity.EntityDrive;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DriveRenderer.class)
public abstract class MixinDriveRenderer {
    @Unique
    private static final ResourceLocation abg$TEXTURE = SlashBlade.prefix("model/util/ss.png");
    @Unique
    private static final ResourceLocation abg$MODEL = SlashBlade.prefix("model/util/drive.obj");

    @Inject(method = "render(Lmods/flammpfeil/slashblade/entity/EntityDrive;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void abg$renderOptimized(EntityDrive entity, float yaw, float partialTicks, PoseStack poseStack,
                                     MultiBufferSource buffers, int light, CallbackInfo ci) {
        // Cancelling first means the original renderer never runs, so every early return below
        // draws nothing at all.
        ci.cancel();
        if (ShaderPackHelper.shouldSkipTransientEffectRender()) {
            return;
        }
        // The auto-closer pops the pushed matrix when the block exits, including the early
        // returns, so these transforms never reach later renders.
        try (MSAutoCloser ignored = MSAutoCloser.pushMatrix(poseStack)) {
            float lifetime = entity.getLifetime();
            // Guards the division on the next line; a zero or negative lifetime draws nothing.
            if (lifetime <= 0.0F) {
                return;
            }
            double ratio = Mth.m_14008_((lifetime - entity.f_19797_) / lifetime, 0.0D, 1.0D);
            double d = ratio - 1.0D;
            // The alpha curve is 0.75 - (ratio - 1)^4. Example: ratio 1 gives 0.75 (alpha byte
            // 191), and ratio 0.5 gives 0.6875 (175). Ratio 0 gives -0.25, which is floored to 0,
            // so the effect vanishes near the end of its life.
            double baseAlpha = Math.max(0.0D, -(d * d * d * d) + 0.75D);
            int alphaByte = (int) (255.0D * baseAlpha);
            if (alphaByte <= 0) {
                return;
            }

            // The rotations apply in order: interpolated yaw minus 90, then interpolated pitch,
            // then the entity roll. Each one acts in the frame left by the previous one, so
            // reordering them changes the orientation.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14189_(partialTicks, entity.f_19859_,
                    entity.m_146908_()) - 90.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14189_(partialTicks, entity.f_19860_,
                    entity.m_146909_())));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.getRotationRoll()));

            poseStack.m_85841_(0.015F, 0.015F, 0.015F);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));

            // Keeps the low 24 bits of the entity colour and puts the alpha in the top byte. For
            // example, 0x3366FF with alpha 191 becomes 0xBF3366FF.
            int color = (entity.getColor() & 0xFFFFFF) | ((alphaByte & 0xFF) << 24);
            WavefrontObject model = BladeModelManager.getInstance().getModel(abg$MODEL);
            BladeRenderState.setCol(color);
            BladeRenderState.renderOverridedLuminous(ItemStack.f_41583_, model, "base", abg$TEXTURE, poseStack, buffers, light);
        }
    }
}

/*
 * Replaces the SlashBlade judgement-cut renderer with one whose pass count depends on camera
 * distance and on ShaderPackHelper's reduced-detail flag. After cancelling the original, it fades
 * by remaining life and derives a dark base colour from the entity colour's hue. It then draws
 * three groups of the same model through BladeRenderOptimizer.renderDirect: shrinking base shells,
 * expanding wave shells on a 15-tick cycle, and rotating wind parts. Each group pushes its own
 * matrix, so a pass's scale or rotation does not carry into the next group.
 */
package cn.renralia.a_belated_gift.mixin.client;

import cn.renralia.a_belated_gift.client.render.BladeRenderOptimizer;
import cn.renralia.a_belated_gift.client.render.ShaderPackHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.awt.Color;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.entity.JudgementCutRenderer;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.client.renderer.util.MSAutoCloser;
import mods.flammpfeil.slashblade.entity.EntityJudgementCut;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(JudgementCutRenderer.class)
public abstract class MixinJudgementCutRenderer {
    /**
     * The distance thresholds are stored squared so they compare directly with
     * distanceToCameraSquared: high detail within 12 units, medium detail within 24 units.
     */
    @Unique
    private static final double abg$HIGH_DETAIL_DISTANCE_SQ = 12.0D * 12.0D;
    @Unique
    private static final double abg$MEDIUM_DETAIL_DISTANCE_SQ = 24.0D * 24.0D;
    @Unique
    private static final ResourceLocation abg$MODEL = SlashBlade.prefix("model/util/slashdim.obj");
    @Unique
    private static final ResourceLocation abg$TEXTURE = SlashBlade.prefix("model/util/slashdim.png");
    /**
     * A per-thread scratch array passed to RGBtoHSB, which fills and returns it, so no new array
     * is allocated on each render.
     */
    @Unique
    private static final ThreadLocal<float[]> abg$HSB = ThreadLocal.withInitial(() -> new float[3]);

    @Inject(method = "render(Lmods/flammpfeil/slashblade/entity/EntityJudgementCut;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void abg$renderOptimized(EntityJudgementCut entity, float yaw, float partialTicks, PoseStack poseStack,
                                     MultiBufferSource buffers, int light, CallbackInfo ci) {
        // The original render is cancelled before any check, so every return below leaves the cut
        // undrawn.
        ci.cancel();
        if (ShaderPackHelper.shouldSkipTransientEffectRender()) {
            return;
        }

        int lifetime = entity.getLifetime();
        // Guards the division in the life ratio; a non-positive lifetime draws nothing.
        if (lifetime <= 0) {
            return;
        }

        try (MSAutoCloser ignored = MSAutoCloser.pushMatrix(poseStack)) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_,
                    entity.m_146908_()) - 90.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_,
                    entity.m_146909_())));

            // Including partialTicks makes the fade smooth between ticks. Example: lifetime 20,
            // f_19797_ 10 and partialTicks 0.5 give 9.5 / 20 = 0.475.
            double lifeRatio = Mth.m_14008_((lifetime - (entity.f_19797_ + partialTicks)) / lifetime, 0.0D, 1.0D);
            double d = lifeRatio - 1.0D;
            // baseAlpha is 1 - (ratio - 1)^4, which is 1 at spawn and 0 at expiry. For ratio 0.475
            // it is about 0.924.
            double baseAlpha = -(d * d * d * d) + 1.0D;
            if (baseAlpha <= 0.0D) {
                return;
            }

            double distanceSq = ShaderPackHelper.distanceToCameraSquared(entity);
            boolean highDetail = distanceSq <= abg$HIGH_DETAIL_DISTANCE_SQ;
            // mediumDetail is true whenever highDetail is, so the tier tests below fall through
            // high, then medium, then low.
            boolean mediumDetail = highDetail || distanceSq <= abg$MEDIUM_DETAIL_DISTANCE_SQ;
            boolean reducedDetail = ShaderPackHelper.shouldReduceTransientEffectDetail();
            int seed = entity.getSeed();
            // The seed serves as a rotation in degrees, so cuts with different seeds face
            // different ways. It is also added to the wind timing.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(seed));
            poseStack.m_85841_(0.01F, 0.01F, 0.01F);

            int color = entity.getColor() & 0xFFFFFF;
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = color & 0xFF;
            float[] hsb = Color.RGBtoHSB(red, green, blue, abg$HSB.get());
            // Shifts the hue by half the colour wheel at a fixed brightness of 0.2. HSBtoRGB uses
            // only the fractional part of the hue, so values above 1 wrap around. The alpha byte
            // is masked off here and added per pass.
            int baseColor = Color.HSBtoRGB(0.5F + hsb[0], hsb[1], 0.2F) & 0xFFFFFF;

            WavefrontObject model = BladeModelManager.getInstance().getModel(abg$MODEL);

            // Reduced detail forces a single pass at any distance; otherwise the count is 5, 3 or
            // 1 by tier.
            int basePasses = reducedDetail ? 1 : highDetail ? 5 : mediumDetail ? 3 : 1;
            // One push wraps every base pass, so each 0.95 scale compounds: the fifth pass is
            // drawn at about 0.774.
            try (MSAutoCloser ignoredPass = MSAutoCloser.pushMatrix(poseStack)) {
                // At full baseAlpha this gives 102 (0x66) in the top byte.
                int alpha = ((int) (102.0D * baseAlpha) & 0xFF) << 24;
                for (int i = 0; i < basePasses; i++) {
                    poseStack.m_85841_(0.95F, 0.95F, 0.95F);
                    BladeRenderOptimizer.renderDirect(model, "base", abg$TEXTURE, poseStack, buffers, light,
                            baseColor | alpha, BladeRenderState::getSlashBladeBlendReverseLuminous, reducedDetail);
                }
            }

            int wavePasses = reducedDetail ? 1 : highDetail ? 3 : mediumDetail ? 2 : 1;
            for (int i = 0; i < wavePasses; i++) {
                try (MSAutoCloser ignoredPass = MSAutoCloser.pushMatrix(poseStack)) {
                    float cycleTicks = 15.0F;
                    // Wave phases are spread evenly over the 15-tick cycle. Example: with 3
                    // passes, f_19797_ 7 and partialTicks 0, pass 1 has wave (7 + 5) % 15 = 12.
                    // That gives scale 1.36 and alpha byte 136 * 3 / 15 = 27.
                    float wave = (entity.f_19797_ + (cycleTicks / wavePasses) * i + partialTicks) % cycleTicks;
                    float waveScale = 1.0F + 0.03F * wave;
                    poseStack.m_85841_(waveScale, waveScale, waveScale);
                    // Alpha falls as the wave grows, so each shell fades while it expands; a byte
                    // that truncates to 0 skips the draw.
                    int alphaByte = (int) (136.0F * ((cycleTicks - wave) / cycleTicks) * baseAlpha);
                    if (alphaByte > 0) {
                        BladeRenderOptimizer.renderDirect(model, "base", abg$TEXTURE, poseStack, buffers, light,
                                baseColor | ((alphaByte & 0xFF) << 24),
                                BladeRenderState::getSlashBladeBlendReverseLuminous, reducedDetail);
                    }
                }
            }

            int windPasses = reducedDetail ? 1 : highDetail ? 5 : mediumDetail ? 3 : 1;
            double ticks = entity.f_19797_ + partialTicks + seed;
            for (int i = 0; i < windPasses; i++) {
                try (MSAutoCloser ignoredPass = MSAutoCloser.pushMatrix(poseStack)) {
                    // Spreads the wind passes evenly around the roll axis; five passes sit 72
                    // degrees apart.
                    poseStack.m_252781_(Axis.f_252529_.m_252977_((360.0F / windPasses) * i));
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(30.0F));

                    double offsetBase = 7.0D;
                    double offsetTicks = ticks + i * offsetBase;
                    // The cycle length is 7 ticks per extra pass. Math.max keeps it at 7 when
                    // there is only one pass, so the modulo below never divides by zero.
                    double motionLength = offsetBase * Math.max(1, windPasses - 1);
                    double progress = (offsetTicks % motionLength) / motionLength;
                    double radians = 2.0D * Math.PI * progress;
                    // The scale grows from 0.4 toward 1.4 as progress runs through its cycle,
                    // while the part spins 18 degrees per tick.
                    float windScale = (float) (0.4D + progress);
                    poseStack.m_85841_(windScale, windScale, windScale);
                    poseStack.m_252781_(Axis.f_252403_.m_252977_((float) (offsetTicks * 18.0D)));

                    int alphaByte = (int) Math.min(0.0D, 255.0D * Math.sin(radians) * baseAlpha) & 0xFF;
                    if (alphaByte > 0) {
                        // Wind parts use the fixed light value 0xF000E0 instead of the entity's
                        // light, the unshifted entity colour, and the colour-write blend state.
                        BladeRenderOptimizer.renderDirect(model, "wind", abg$TEXTURE, poseStack, buffers, 0xF000E0,
                                color | (alphaByte << 24), BladeRenderState::getSlashBladeBlendColorWrite,
                                reducedDetail);
                    }
                }
            }
        }
    }
}

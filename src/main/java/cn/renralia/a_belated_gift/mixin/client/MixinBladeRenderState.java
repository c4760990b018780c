/*
 * Replaces SlashBlade's two blade-drawing entry points with BladeRenderOptimizer calls; both hooks
 * cancel the original at HEAD and draw through the optimizer instead. When the context allows a
 * single blade layer, the base layer may be drawn as a paired layer, which can mark the matching
 * luminous part as suppressed. The luminous entry then consumes that mark and skips its own draw.
 * Both entries read the part colour from SlashBlade's static colour field, with TicEX's override
 * applied to TicEX blades.
 */
package cn.renralia.a_belated_gift.mixin.client;

import cn.renralia.a_belated_gift.client.compat.TicexCompat;
import cn.renralia.a_belated_gift.client.render.BladeRenderContext;
import cn.renralia.a_belated_gift.client.render.BladeRenderOptimizer;
import cn.renralia.a_belated_gift.client.render.StaticMeshBufferCache;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sends SlashBlade's blade and luminous layers through {@link BladeRenderOptimizer}.
 */
@Mixin(BladeRenderState.class)
public abstract class MixinBladeRenderState {
    /**
     * SlashBlade's static colour for the part being drawn; this mixin only reads it.
     */
    @Shadow(remap = false)
    private static Color col;

    @Inject(method = "renderOverrided(Lnet/minecraft/world/item/ItemStack;Lmods/flammpfeil/slashblade/client/renderer/model/obj/WavefrontObject;Ljava/lang/String;Lnet/minecraft/resources/ResourceLocation;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void abg$renderOptimized(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
                                            PoseStack poseStack, MultiBufferSource buffers, int light, CallbackInfo ci) {
        // Cancelled unconditionally, so SlashBlade's own tessellation never runs for this part and
        // the optimizer calls below do all the drawing.
        ci.cancel();
        Color color = abg$currentColor(stack);
        if (BladeRenderContext.usesSingleBladeLayer()) {
            BladeRenderOptimizer.PairedLayerResult result = BladeRenderOptimizer.renderPairedLayerEventAware(
                    stack, model, target, texture, poseStack, buffers, light, color);
            // Example: target "blade" marks "blade_luminous", so a later luminous call with that
            // target is skipped by consumeLuminousSuppression.
            if (result == BladeRenderOptimizer.PairedLayerResult.SUPPRESS_LUMINOUS) {
                BladeRenderContext.suppressLuminous(target + "_luminous");
            }
            // Only NOT_HANDLED falls through to the ordinary draw; any other result ends here, so
            // the part is not passed to renderEventAware as well.
            if (result != BladeRenderOptimizer.PairedLayerResult.NOT_HANDLED) {
                return;
            }
        }
        // Ordinary base-layer path with SlashBlade's normal blend and the
        // ITEM_ENTITY_TRANSLUCENT_CULL kind, which StaticMeshBufferCache draws at once rather than
        // deferring.
        BladeRenderOptimizer.renderEventAware(stack, model, target, texture, poseStack, buffers, light,
                BladeRenderState::getSlashBladeBlend, true, color,
                StaticMeshBufferCache.ShaderKind.ITEM_ENTITY_TRANSLUCENT_CULL, true);
    }

    @Inject(method = "renderOverridedLuminous(Lnet/minecraft/world/item/ItemStack;Lmods/flammpfeil/slashblade/client/renderer/model/obj/WavefrontObject;Ljava/lang/String;Lnet/minecraft/resources/ResourceLocation;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void abg$renderLuminousOptimized(ItemStack stack, WavefrontObject model, String target,
                                                    ResourceLocation texture, PoseStack poseStack,
                                                    MultiBufferSource buffers, int light, CallbackInfo ci) {
        ci.cancel();
        // A mark left by the paired base layer skips this luminous draw; the optimizer's transient
        // state is reset here because no renderEventAware call follows on this path.
        if (BladeRenderContext.consumeLuminousSuppression(target)) {
            BladeRenderOptimizer.resetTransientState();
            return;
        }
        // The ENTITY_TRANSLUCENT_EMISSIVE kind makes StaticMeshBufferCache queue the draw until
        // flushDeferredLuminous instead of drawing immediately.
        BladeRenderOptimizer.renderEventAware(stack, model, target, texture, poseStack, buffers, light,
                BladeRenderState::getSlashBladeBlendLuminous, false, abg$currentColor(stack),
                StaticMeshBufferCache.ShaderKind.ENTITY_TRANSLUCENT_EMISSIVE, false);
    }

    /** The colour set for this part, with TicEX's colour override on a TicEX blade. */
    @Unique
    private static Color abg$currentColor(ItemStack stack) {
        // Color(int, true) keeps the alpha byte of the overridden ARGB value; non-TicEX stacks get
        // the shared col object itself.
        return TicexCompat.isTicexBlade(stack) ? new Color(TicexCompat.applyColorOverride(col.getRGB()), true) : col;
    }
}

/*
 * Brackets SlashBlade's item-stack blade rendering with a BladeRenderContext frame keyed by the
 * ItemDisplayContext. The frame is entered at the start of renderBlade and exited at each of its
 * returns, so code reached from inside the call can tell, for example, a held blade from one drawn
 * in a GUI.
 */
package cn.renralia.a_belated_gift.mixin.client;

import cn.renralia.a_belated_gift.client.render.BladeRenderContext;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.client.renderer.SlashBladeTEISR;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Renders blade items inside a {@link BladeRenderContext} frame of their display context.
 */
@Mixin(SlashBladeTEISR.class)
public abstract class MixinSlashBladeTEISR {
    @Inject(method = "renderBlade(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)Z",
            at = @At("HEAD"), remap = false)
    private void abg$enterDisplayContext(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                                         MultiBufferSource buffers, int light, int overlay,
                                         CallbackInfoReturnable<Boolean> cir) {
        // The HEAD hook takes the full argument list to reach the display context, which is the
        // only argument it uses.
        BladeRenderContext.enter(context);
    }

    @Inject(method = "renderBlade(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)Z",
            at = @At("RETURN"), remap = false)
    private void abg$exitDisplayContext(CallbackInfoReturnable<Boolean> cir) {
        // Only the callback is taken here; the boolean result of renderBlade is left unchanged.
        BladeRenderContext.exit();
    }
}

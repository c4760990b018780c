/*
 * Wraps SlashBlade's dropped-blade render in a BladeRenderContext frame. The HEAD hook enters a
 * frame for the item entity and the RETURN hook leaves it, so every blade part drawn in between
 * sees the dropped-blade context.
 */
package cn.renralia.a_belated_gift.mixin.client;

import cn.renralia.a_belated_gift.client.render.BladeRenderContext;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.client.renderer.entity.BladeItemEntityRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders a dropped blade inside a {@link BladeRenderContext} frame of its own.
 */
@Mixin(BladeItemEntityRenderer.class)
public abstract class MixinBladeItemEntityRenderer {
    @Inject(method = "render(Lnet/minecraft/world/entity/item/ItemEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), remap = false)
    private void abg$enterDroppedBlade(ItemEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                                       MultiBufferSource buffers, int light, CallbackInfo ci) {
        // Runs before any of the original render body, so the context is set before the first
        // blade part is drawn.
        BladeRenderContext.enterDroppedBlade(entity);
    }

    @Inject(method = "render(Lnet/minecraft/world/entity/item/ItemEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"), remap = false)
    private void abg$exitDroppedBlade(CallbackInfo ci) {
        // A RETURN injection fires at each return of render, closing the frame opened at HEAD so
        // the next renderer does not inherit it.
        BladeRenderContext.exit();
    }
}

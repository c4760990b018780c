/*
 * Brackets SlashBlade's main-blade layer render with BladeMotionPoseCache. The rendered entity is
 * entered at HEAD and the cache is exited at RETURN, so poses cached during the layer belong to
 * that entity.
 */
package cn.renralia.a_belated_gift.mixin.client;

import cn.renralia.a_belated_gift.client.render.BladeMotionPoseCache;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.client.renderer.layers.LayerMainBlade;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes the rendered entity the owner of the MMD poses cached while its blade layer renders.
 */
@Mixin(LayerMainBlade.class)
public abstract class MixinLayerMainBlade {
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
            at = @At("HEAD"), remap = false)
    private void abg$enterPoseCache(PoseStack poseStack, MultiBufferSource buffers, int light, LivingEntity entity,
                                    float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                                    float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Entered before the layer draws anything, so the first pose cached already has this
        // entity as its owner.
        BladeMotionPoseCache.enter(entity);
    }

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
            at = @At("RETURN"), remap = false)
    private void abg$exitPoseCache(CallbackInfo ci) {
        // Fires at every return of render, so ownership does not carry over into the next entity's
        // layer.
        BladeMotionPoseCache.exit();
    }
}

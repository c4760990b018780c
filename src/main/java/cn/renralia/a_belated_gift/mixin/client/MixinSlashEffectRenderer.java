/*
 * Lets SlashEffectRenderRegistry swap the model and texture of each slash effect that SlashBlade's
 * renderer draws. At the head of render, the definition for the entity is resolved into an
 * instance field. Later in the same call, the model location passed to getModel and the result of
 * getTextureLocation are both taken from that field. Both replacements read whatever the HEAD hook
 * stored last.
 */
package cn.renralia.a_belated_gift.mixin.client;

import cn.renralia.a_belated_gift.api.client.SlashEffectRenderDefinition;
import cn.renralia.a_belated_gift.api.client.SlashEffectRenderRegistry;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.client.renderer.entity.SlashEffectRenderer;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws each slash effect with the model and texture that {@link SlashEffectRenderRegistry} resolves.
 */
@Mixin(SlashEffectRenderer.class)
public abstract class MixinSlashEffectRenderer {
    /**
     * Starts as DEFAULT and is overwritten at the head of each render, so the two replacements
     * below see the definition of the entity currently being drawn.
     */
    @Unique
    private SlashEffectRenderDefinition abg$definition = SlashEffectRenderDefinition.DEFAULT;

    @Inject(method = "render(Lmods/flammpfeil/slashblade/entity/EntitySlashEffect;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), remap = false)
    private void abg$resolveDefinition(EntitySlashEffect entity, float yaw, float partialTicks, PoseStack poseStack,
                                       MultiBufferSource buffers, int light, CallbackInfo ci) {
        this.abg$definition = SlashEffectRenderRegistry.resolve(entity);
    }

    /**
     * The original location argument is discarded, and getModel receives the resolved model
     * instead.
     */
    @ModifyArg(method = "render(Lmods/flammpfeil/slashblade/entity/EntitySlashEffect;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lmods/flammpfeil/slashblade/client/renderer/model/BladeModelManager;getModel(Lnet/minecraft/resources/ResourceLocation;)Lmods/flammpfeil/slashblade/client/renderer/model/obj/WavefrontObject;"),
            remap = false)
    private ResourceLocation abg$useResolvedModel(ResourceLocation model) {
        return this.abg$definition.model();
    }

    /**
     * The original getTextureLocation call is skipped entirely, and the resolved texture is
     * returned in its place.
     */
    @Redirect(method = "render(Lmods/flammpfeil/slashblade/entity/EntitySlashEffect;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lmods/flammpfeil/slashblade/client/renderer/entity/SlashEffectRenderer;getTextureLocation(Lmods/flammpfeil/slashblade/entity/EntitySlashEffect;)Lnet/minecraft/resources/ResourceLocation;"),
            remap = false)
    private ResourceLocation abg$useResolvedTexture(SlashEffectRenderer<?> renderer, EntitySlashEffect entity) {
        return this.abg$definition.texture();
    }
}

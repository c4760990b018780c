/*
 * Gives each SlashBlade OBJ model a BakedModel, built once when the object is constructed and
 * exposed through BakedModelAccess. Each of the four tessellate entry points checks at HEAD
 * whether the baked model may be used. If so, it draws the groups from the baked data and cancels
 * the original; otherwise the original per-face code runs untouched. The check is made on every
 * call, so one model can take either path from one call to the next.
 */
package cn.renralia.a_belated_gift.mixin.client;

import cn.renralia.a_belated_gift.client.compat.TicexCompat;
import cn.renralia.a_belated_gift.client.render.BakedModel;
import cn.renralia.a_belated_gift.client.render.BakedModelAccess;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bakes each parsed OBJ model and draws its groups from the baked meshes.
 */
@Mixin(WavefrontObject.class)
public abstract class MixinWavefrontObject implements BakedModelAccess {
    /**
     * The parsed groups, filled by the constructor; this mixin reads them only as the input to
     * baking.
     */
    @Shadow(remap = false)
    public ArrayList<GroupObject> groupObjects;

    /**
     * Null until a constructor returns; usesBakedModel treats null as a reason to use the original
     * path.
     */
    @Unique
    private BakedModel abg$bakedModel;

    /**
     * Hooks the RETURN of both constructors, so baking reads groupObjects after the constructor
     * has run.
     */
    @Inject(method = {"<init>(Lnet/minecraft/resources/ResourceLocation;)V",
            "<init>(Ljava/lang/String;Ljava/io/InputStream;)V"}, at = @At("RETURN"), remap = false)
    private void abg$bake(CallbackInfo ci) {
        this.abg$bakedModel = BakedModel.bake(this.groupObjects);
    }

    @Override
    public BakedModel abg$getBakedModel() {
        // The accessor that other code reaches by treating a WavefrontObject as BakedModelAccess.
        return this.abg$bakedModel;
    }

    @Inject(method = "tessellateAll(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lcom/mojang/blaze3d/vertex/PoseStack;II)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void abg$renderAll(VertexConsumer consumer, PoseStack poseStack, int light, int color, CallbackInfo ci) {
        // The cancel is reached only after the baked model has drawn, so a false check leaves
        // tessellateAll to run normally.
        if (this.abg$usesBakedModel()) {
            this.abg$bakedModel.renderAll(consumer, poseStack, light, color);
            ci.cancel();
        }
    }

    @Inject(method = "tessellateOnly(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lcom/mojang/blaze3d/vertex/PoseStack;II[Ljava/lang/String;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void abg$renderOnly(VertexConsumer consumer, PoseStack poseStack, int light, int color, String[] names,
                                CallbackInfo ci) {
        if (this.abg$usesBakedModel()) {
            // The names array is passed unchanged to the baked model's renderOnly.
            this.abg$bakedModel.renderOnly(consumer, poseStack, light, color, names);
            ci.cancel();
        }
    }

    @Inject(method = "tessellatePart(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lcom/mojang/blaze3d/vertex/PoseStack;IILjava/lang/String;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void abg$renderPart(VertexConsumer consumer, PoseStack poseStack, int light, int color, String name,
                                CallbackInfo ci) {
        if (this.abg$usesBakedModel()) {
            this.abg$bakedModel.renderPart(consumer, poseStack, light, color, name);
            ci.cancel();
        }
    }

    @Inject(method = "tessellateAllExcept(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lcom/mojang/blaze3d/vertex/PoseStack;II[Ljava/lang/String;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void abg$renderAllExcept(VertexConsumer consumer, PoseStack poseStack, int light, int color,
                                     String[] excluded, CallbackInfo ci) {
        if (this.abg$usesBakedModel()) {
            // The excluded names go unchanged to renderAllExcept; as at the other entry points,
            // the cancel follows the draw.
            this.abg$bakedModel.renderAllExcept(consumer, poseStack, light, color, excluded);
            ci.cancel();
        }
    }

    /** TicEX's face sprites need the per-face path. */
    @Unique
    private boolean abg$usesBakedModel() {
        // Both conditions are checked on every call; a null baked model, or TicEX requiring face
        // tessellation, sends the call back to SlashBlade's original code.
        return this.abg$bakedModel != null && !TicexCompat.requiresFaceTessellation();
    }
}

/*
 * Cancels MmdMotionPlayerGL2's onUpdateSkinningMatrix at its head on every call, so that method
 * never applies the matrices it receives; callers still get their matrices computed by
 * updateMotion.
 */
package cn.renralia.a_belated_gift.mixin.client;

import jp.nyatla.nymmd.MmdMotionPlayerGL2;
import jp.nyatla.nymmd.types.MmdMatrix;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MmdMotionPlayerGL2.class)
public abstract class MixinMmdMotionPlayerGL2 {
    @Inject(method = "onUpdateSkinningMatrix([Ljp/nyatla/nymmd/types/MmdMatrix;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void abg$skipUnusedVertexSkinning(MmdMatrix[] matrices, CallbackInfo ci) {
        ci.cancel();
    }
}

/*
 * Hooks the MMD motion player so that poses computed for blade motions can be reused through
 * BladeMotionPoseCache. Before updateMotion runs, a GL2 player with a current entity asks the
 * cache to restore the pose into _skinning_mat; if that succeeds, the update is skipped. When the
 * update does reach its return, the result is captured into the cache. Loading a model through
 * setPmd clears the cached bone indices and invalidates this player's cache entries, because both
 * belong to the previous model.
 */
package cn.renralia.a_belated_gift.mixin.client;

import cn.renralia.a_belated_gift.client.render.BladeMotionPoseCache;

import jp.nyatla.nymmd.MmdMotionPlayer;
import jp.nyatla.nymmd.MmdMotionPlayerGL2;
import jp.nyatla.nymmd.MmdPmdModel_BasicClass;
import jp.nyatla.nymmd.MmdVmdMotion_BasicClass;
import jp.nyatla.nymmd.types.MmdMatrix;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MmdMotionPlayer.class)
public abstract class MixinMmdMotionPlayer {
    @Shadow(remap = false)
    protected MmdVmdMotion_BasicClass _ref_vmd_motion;
    @Shadow(remap = false)
    public MmdMatrix[] _skinning_mat;

    /**
     * Integer.MIN_VALUE marks an index that has not been looked up yet; any other value is kept
     * until setPmd resets it.
     */
    @Unique
    private int abg$hardpointAIndex = Integer.MIN_VALUE;
    @Unique
    private int abg$hardpointBIndex = Integer.MIN_VALUE;

    @Inject(method = "setPmd(Ljp/nyatla/nymmd/MmdPmdModel_BasicClass;)V", at = @At("RETURN"), remap = false)
    private void abg$resetMotionPoseCache(MmdPmdModel_BasicClass model, CallbackInfo ci) {
        this.abg$hardpointAIndex = Integer.MIN_VALUE;
        this.abg$hardpointBIndex = Integer.MIN_VALUE;
        BladeMotionPoseCache.invalidate((MmdMotionPlayer) (Object) this);
    }

    @Inject(method = "updateMotion(F)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void abg$restoreMotionPose(float time, CallbackInfo ci) {
        // Only GL2 players use the cache; other players update normally.
        if (!((Object) this instanceof MmdMotionPlayerGL2)) {
            return;
        }
        LivingEntity entity = BladeMotionPoseCache.currentEntity();
        // With no current entity there is nothing to key the cache on, so the motion is computed
        // as usual.
        if (entity == null) {
            return;
        }

        // The indices are resolved lazily here because the cache takes them along with the
        // skinning matrices.
        this.abg$resolveHardpointIndices();
        MmdMotionPlayer player = (MmdMotionPlayer) (Object) this;
        if (BladeMotionPoseCache.restore(entity, player, this._ref_vmd_motion, time,
                this._skinning_mat, this.abg$hardpointAIndex, this.abg$hardpointBIndex)) {
            // A successful restore has already filled the matrices, so the normal motion update is
            // skipped.
            ci.cancel();
        }
    }

    @Inject(method = "updateMotion(F)V", at = @At("RETURN"), remap = false)
    private void abg$captureMotionPose(float time, CallbackInfo ci) {
        if (!((Object) this instanceof MmdMotionPlayerGL2)) {
            return;
        }
        LivingEntity entity = BladeMotionPoseCache.currentEntity();
        if (entity == null) {
            return;
        }

        this.abg$resolveHardpointIndices();
        MmdMotionPlayer player = (MmdMotionPlayer) (Object) this;
        BladeMotionPoseCache.capture(entity, player, this._ref_vmd_motion, time,
                this._skinning_mat, this.abg$hardpointAIndex, this.abg$hardpointBIndex);
    }

    /**
     * Looks up each hardpoint bone by name at most once per loaded model, while its index still
     * holds the sentinel.
     */
    @Unique
    private void abg$resolveHardpointIndices() {
        MmdMotionPlayer player = (MmdMotionPlayer) (Object) this;
        if (this.abg$hardpointAIndex == Integer.MIN_VALUE) {
            this.abg$hardpointAIndex = player.getBoneIndexByName("hardpointA");
        }
        if (this.abg$hardpointBIndex == Integer.MIN_VALUE) {
            this.abg$hardpointBIndex = player.getBoneIndexByName("hardpointB");
        }
    }
}

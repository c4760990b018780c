/*
 * Ties the render caches to the client frame and session: after entities render in each level
 * frame it flushes the deferred luminous geometry, and on logout it empties the mesh, bulk
 * fast-path and motion-pose caches and resets warm-up state.
 */
package cn.renralia.a_belated_gift.client;

import cn.renralia.a_belated_gift.A_belated_gift;
import cn.renralia.a_belated_gift.client.render.BakedModel;
import cn.renralia.a_belated_gift.client.render.BladeMotionPoseCache;
import cn.renralia.a_belated_gift.client.render.StaticMeshBufferCache;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client render lifecycle subscriber.
 *
 * <p>Flushes the deferred luminous geometry after entities have been rendered, and clears the
 * client render caches and warm-up state on logout.</p>
 */
@Mod.EventBusSubscriber(modid = A_belated_gift.MODID, value = Dist.CLIENT)
public final class ClientRenderLifecycle {
    private ClientRenderLifecycle() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Other stages are ignored, so luminous geometry deferred while entities were drawn is
        // handled after all of them.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            StaticMeshBufferCache.flushDeferredLuminous();
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        StaticMeshBufferCache.clear();
        BakedModel.clearBulkFastPathState();
        BladeMotionPoseCache.clear();
        // Resetting warm-up also clears titleScreenWarmupDone, so the next title screen requests a
        // fresh pass.
        ClientModelWarmup.reset();
    }
}

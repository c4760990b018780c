/*
 * Tests that the blade layer caches the MMD motion player's hardpoint matrices per entity and
 * motion time. The motion player's computedPoses counter tells a fresh pose from a cache hit. Both
 * tests share one motion player and one local player holding a blade, and each takes a baseline
 * count before its checks, so neither depends on the other running first.
 */
package cn.renralia.a_belated_gift.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import host.GameHost;

import java.util.Arrays;

import jp.nyatla.nymmd.MmdMotionPlayerGL2;
import jp.nyatla.nymmd.MmdPmdModel_BasicClass;
import jp.nyatla.nymmd.types.MmdMatrix;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The blade holder's MMD hardpoints are cached per entity and motion time. */
class BladeMotionPoseCacheTest {
    private static GameHost host;
    private static MmdMotionPlayerGL2 motion;
    private static LocalPlayer player;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(new GameHost.Options(null, false, false, false));
        motion = host.layer.motionPlayer;
        player = host.joinWorld();
        player.setMainHandItem(new ItemStack(host.blade));
    }

    private static void renderBladeLayer(LocalPlayer entity) {
        host.layer.render(new PoseStack(), host.buffers, GameHost.FULL_BRIGHT, entity, 0, 0, 0, 0, 0, 0);
        host.buffers.endBatch();
    }

    @Test
    void theSameEntityAtTheSameTimeRestoresItsHardpointsWithoutPosingAgain() {
        renderBladeLayer(player);
        // Baseline after one render; every later check counts new poses from here.
        int posed = motion.computedPoses;
        MmdMatrix hardpointA = motion._skinning_mat[motion.getBoneIndexByName("hardpointA")];
        double[] cached = hardpointA.m.clone();
        // Zeroing every skinning matrix makes a restore from the cache visible.
        Arrays.stream(motion._skinning_mat).forEach(matrix -> Arrays.fill(matrix.m, 0.0D));
        renderBladeLayer(player);
        assertEquals(posed, motion.computedPoses);
        assertArrayEquals(cached, hardpointA.m);
        // Only the hardpoints come back, so the arm bone stays all zero.
        assertArrayEquals(new double[16], motion._skinning_mat[motion.getBoneIndexByName("arm")].m);

        // Changing f_20913_ to 5 makes the next render pose again.
        player.f_20913_ = 5;
        renderBladeLayer(player);
        assertEquals(posed + 1, motion.computedPoses);
        LocalPlayer other = new LocalPlayer(host.level());
        other.setMainHandItem(new ItemStack(host.blade));
        other.f_20913_ = 5;
        // Another entity with the same f_20913_ poses on its own, and the player's entry survives
        // it, as the next render shows.
        renderBladeLayer(other);
        assertEquals(posed + 2, motion.computedPoses);
        renderBladeLayer(player);
        assertEquals(posed + 2, motion.computedPoses);

        // Logout forgets every pose.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        renderBladeLayer(player);
        assertEquals(posed + 3, motion.computedPoses);
    }

    @Test
    void aNewModelDropsThePlayersPosesAndVerticesAreNeverSkinned() {
        renderBladeLayer(player);
        int posed = motion.computedPoses;
        // The same bones, so only the dropped cache makes the player pose again.
        motion.setPmd(new MmdPmdModel_BasicClass(new String[] {"center", "arm", "hardpointA", "hardpointB"},
                new int[] {-1, 0, 1, 0}, new float[][] {{0, 9, 0}, {4, 20, 0}, {4, 11, 2}, {-3, 8, 2}},
                new float[][] {{1, 2, 3}}, new int[] {1}));
        renderBladeLayer(player);
        assertEquals(posed + 1, motion.computedPoses);
        // The position array stays at zeros after the new pose.
        assertArrayEquals(new float[3], motion.getPosArray());
    }
}

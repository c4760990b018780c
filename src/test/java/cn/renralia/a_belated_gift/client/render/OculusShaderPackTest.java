/*
 * Tests the mod with Oculus reporting a shader pack in use. One host holds a blade, with a drive
 * and a judgement cut nearby. The shadow-pass and shader-pack flags are set directly on
 * Oculus.INSTANCE and restored in finally blocks, since all tests share that state.
 */
package cn.renralia.a_belated_gift.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.DrawLog;
import host.GameHost;
import host.Oculus;

import java.util.List;

import mods.flammpfeil.slashblade.entity.EntityDrive;
import mods.flammpfeil.slashblade.entity.EntityJudgementCut;

import net.irisshaders.iris.vertices.IrisVertexFormats;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Oculus is present with a shader pack on: the shadow pass and Iris's extended entity format. */
class OculusShaderPackTest {
    private static GameHost host;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(new GameHost.Options(null, true, false, true));
        host.tick();
        host.joinWorld().setMainHandItem(new ItemStack(host.blade));
        host.spawn(new EntityDrive(host.level())).m_6034_(0, 0, 3);
        EntityJudgementCut cut = host.spawn(new EntityJudgementCut(host.level()));
        cut.setLifetime(20);
        cut.m_6034_(0, 0, 5);
    }

    @Test
    void theShadowPassDrawsOnlyTheBladesShadowProxies() {
        Oculus.INSTANCE.renderingShadowPass = true;
        try {
            assertTrue(ShaderPackHelper.isRenderingShadowPass());
            host.renderEntities(0.0F);
        } finally {
            Oculus.INSTANCE.renderingShadowPass = false;
        }
        List<DrawLog.Draw> shadow = DrawLog.drain();
        // Even with a drive and a judgement cut in the world, the shadow pass yields only the
        // shadow proxy render type.
        assertEquals(List.of("a_belated_gift_shadow_proxy"), shadow.stream().map(DrawLog.Draw::renderType).toList());
        assertEquals(72, shadow.get(0).vertices());
        // The helper follows the flag at once after it is cleared, unlike the shader-pack state in
        // the last test.
        assertFalse(ShaderPackHelper.isRenderingShadowPass());
    }

    @Test
    void withAPackInUseTheJudgementCutDrawsOnePassOfItsReducedMesh() {
        List<DrawLog.Draw> cut = host.renderFrame(0.0F).stream()
                .filter(draw -> draw.renderType().equals("slashblade_blend_reverse_luminous")).toList();
        assertEquals(1, cut.size());
        // One base and one wave pass of fewer triangles than the base disc's 48.
        int reduced = cut.get(0).vertices() / 2;
        // 144 is the base disc's 48 triangles times three vertices; one pass must be a positive
        // whole number of triangles below that.
        assertTrue(reduced < 144 && reduced % 3 == 0 && reduced > 0, "vertices " + reduced);
    }

    @Test
    void irisEntityBatchesAreWrittenInBulk() {
        List<DrawLog.Draw> draws = host.renderItem(new ItemStack(host.blade), ItemDisplayContext.GUI);
        // While a pack is in use, begin switches the builder to Iris's entity format, and those
        // batches still go in bulk.
        assertTrue(draws.stream().allMatch(draw -> draw.format() == IrisVertexFormats.ENTITY && draw.bulkVertices() == 36));
    }

    @Test
    void theShaderPackStateFollowsIrisWithinAQuarterSecond() throws InterruptedException {
        assertTrue(ShaderPackHelper.isShaderPackInUse());
        Oculus.INSTANCE.shaderPackInUse = false;
        try {
            // 300 ms is longer than the quarter second the helper may lag behind Iris.
            Thread.sleep(300);
            assertFalse(ShaderPackHelper.shouldReduceTransientEffectDetail());
        } finally {
            Oculus.INSTANCE.shaderPackInUse = true;
            // Waits again so the other tests see the pack back in use.
            Thread.sleep(300);
        }
    }
}

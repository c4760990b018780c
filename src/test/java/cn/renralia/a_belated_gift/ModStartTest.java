package cn.renralia.a_belated_gift;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.renralia.a_belated_gift.client.render.BakedModelAccess;
import cn.renralia.a_belated_gift.client.render.ShaderPackHelper;

import host.GameHost;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.init.DefaultResources;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

/** Forge constructs the mod on the client and applies its mixins. */
class ModStartTest {
    @Test
    void startRegistersWarmupAndLifecycleAndAppliesMixins() throws Exception {
        GameHost host = GameHost.start(new GameHost.Options(null, false, false, false));
        assertTrue(ModList.get().isLoaded(A_belated_gift.MODID));
        BladeModelManager models = BladeModelManager.getInstance();
        // No model is cached before the first tick, so the entries checked below come from the
        // warm-up.
        assertTrue(models.cache.isEmpty());

        // The client setup listener requested a warm-up that the first tick performs.
        host.tick();
        assertTrue(models.cache.containsKey(SlashBlade.prefix("model/util/slashdim.obj")));
        assertTrue(host.minecraft.m_91097_().byPath.containsKey(DefaultResources.resourceDefaultTexture));
        // Loaded models implement BakedModelAccess only when MixinWavefrontObject has been
        // applied.
        assertInstanceOf(BakedModelAccess.class, models.getModel(DefaultResources.resourceDefaultModel));

        // ClientRenderLifecycle flushes the deferred luminous blade after the entities.
        host.joinWorld().setMainHandItem(new ItemStack(host.blade));
        // A static draw with the luminous render type shows that the queued emissive draws were
        // flushed within the frame.
        assertTrue(host.renderFrame(0.0F).stream().anyMatch(draw -> draw.kind().equals("static")
                && draw.renderType().equals("slashblade_blend_luminous")));

        // Without Oculus there is neither a shader pack nor a shadow pass.
        assertFalse(ShaderPackHelper.isShaderPackInUse() || ShaderPackHelper.isRenderingShadowPass());
    }
}

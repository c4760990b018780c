/*
 * Tests ClientModelWarmup through the game host: what triggers a pass (the first title screen, a
 * changed named-blade registry, a resource reload), what a pass loads, and how failed passes are
 * retried. A registered blade item counts passes and can be made to throw. passTicks turns that
 * count into the tick numbers at which passes ran.
 */
package cn.renralia.a_belated_gift.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.renralia.a_belated_gift.client.render.BladeDefinitionRenderCache;

import host.GameHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.slashblade.RenderDefinition;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** When the warm-up runs, what it loads, its retries and resets. */
class ClientModelWarmupTest {
    /**
     * SlashBlade's model cache, shared by all tests; one test clears it to show that the warm-up
     * refills it.
     */
    private static final Map<ResourceLocation, WavefrontObject> MODELS = BladeModelManager.getInstance().cache;
    private static GameHost host;
    private static int passes;
    private static boolean failing;

    @BeforeAll
    static void start() throws Exception {
        // Every warm-up pass makes a stack of each blade item, so this item counts the passes.
        ForgeRegistries.ITEMS.register(new ResourceLocation("test", "counting_blade"), new ItemSlashBlade() {
            @Override
            public Item m_5456_() {
                // Counted before the throw, so a failing pass still shows up in passTicks.
                passes++;
                if (failing) {
                    throw new IllegalStateException("not ready");
                }
                return this;
            }
        });
        host = GameHost.start(new GameHost.Options(null, false, false, false));
        host.tick();
    }

    @BeforeEach
    void reset() {
        failing = false;
        // Each test starts logged out with failing off, after one tick.
        host.logout();
        host.tick();
    }

    /** The tick numbers, from 1, at which a warm-up pass ran. */
    private static List<Integer> passTicks(int ticks) {
        List<Integer> at = new ArrayList<>();
        // Ticks are numbered from the start of this call, so results from separate calls are not
        // on one timeline.
        for (int tick = 1; tick <= ticks; tick++) {
            int before = passes;
            host.tick();
            if (passes != before) {
                at.add(tick);
            }
        }
        return at;
    }

    @Test
    void onlyTheFirstTitleScreenWarmsUpUntilLogout() {
        host.openScreen(new TitleScreen());
        // The pass runs on the first tick after the screen opens; the same screen opened again
        // adds none within three ticks.
        assertEquals(List.of(1), passTicks(3));
        host.openScreen(new TitleScreen());
        assertEquals(List.of(), passTicks(3));
        host.logout();
        host.openScreen(new TitleScreen());
        // Logging out re-arms the title-screen trigger.
        assertEquals(List.of(1), passTicks(3));
    }

    @Test
    void aChangedNamedBladeRegistryWarmsUpItsBlades() {
        host.joinWorld();
        // The first tick in the world finds the registry's fingerprint; the next one warms up.
        assertEquals(List.of(2), passTicks(30));
        ResourceLocation model = SlashBlade.prefix("model/named/test.obj");
        ResourceLocation texture = SlashBlade.prefix("model/named/test.png");
        BladeModelManager.CLIENT_REGISTRY.register(new ResourceLocation("test", "named"),
                new SlashBladeDefinition(new ResourceLocation("test", "named"), new RenderDefinition(model, texture)));
        MODELS.clear();
        // Clearing MODELS and registering a new named blade leads to exactly one pass within 21
        // ticks.
        assertEquals(1, passTicks(21).size());
        for (String effect : List.of("slash", "slashdim", "drive", "ss")) {
            assertTrue(MODELS.containsKey(SlashBlade.prefix("model/util/" + effect + ".obj")), effect);
        }
        assertTrue(MODELS.containsKey(DefaultResources.resourceDefaultModel) && MODELS.containsKey(model));
        assertTrue(host.minecraft.m_91097_().byPath.containsKey(texture));

        // A named blade resolves through its definition; a detuned blade keeps its own model.
        ItemStack named = new ItemStack(host.blade);
        CompoundTag state = named.m_41698_("bladeState");
        state.m_128359_("translationKey", "item.test.named");
        // translationKey "item.test.named" matches the named definition registered above, so its
        // model and texture are returned.
        assertEquals(model, BladeDefinitionRenderCache.resolveModel(named));
        assertEquals(texture, BladeDefinitionRenderCache.resolveTexture(named));
        ItemStack detuned = new ItemStack(host.detunedBlade);
        detuned.m_41698_("bladeState").m_128359_("translationKey", "item.test.named");
        detuned.m_41698_("bladeState").m_128359_("ModelName", "slashblade:model/wood.obj");
        // Even with the same translation key, the detuned blade resolves to its own ModelName,
        // slashblade:model/wood.obj.
        assertEquals(SlashBlade.prefix("model/wood.obj"), BladeDefinitionRenderCache.resolveModel(detuned));
    }

    @Test
    void aFailingPassRetriesAfter20And40And60TicksThenStops() {
        failing = true;
        ClientModelWarmup.requestWarmup();
        // The gaps between passes are 21, 41 and 61 ticks: waits of 20, 40 and 60 ticks, each pass
        // falling on the tick after its wait. Nothing runs from tick 125 to 250.
        assertEquals(List.of(1, 22, 63, 124), passTicks(250));
    }

    @Test
    void aResourceReloadRequestsAPassAndResetsTheRetries() {
        failing = true;
        ClientModelWarmup.requestWarmup();
        assertEquals(List.of(1), passTicks(5));
        host.reloadResources();
        // The pass at 1 is followed by a retry at 22, the 20-tick wait again, rather than the
        // 40-tick wait a second failure would otherwise get.
        assertEquals(List.of(1, 22), passTicks(40));
        failing = false;
        host.reloadResources();
        // Once a pass succeeds after the reload, no retry follows within 30 ticks and the cache
        // holds models.
        assertEquals(List.of(1), passTicks(30));
        assertFalse(MODELS.isEmpty());
    }
}

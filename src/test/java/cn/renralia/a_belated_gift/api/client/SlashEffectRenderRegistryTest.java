/*
 * Tests SlashEffectRenderRegistry on a running game host with a red slash effect and a blue one.
 * The tests measure which effects a provider affects by the vertices drawn per texture in a frame,
 * check how priority and ids order providers and how a throwing provider is skipped and reported,
 * and check that registering warms up a provider's model and texture. Every test id is
 * unregistered after each test.
 */
package cn.renralia.a_belated_gift.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.DrawLog;
import host.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.stream.Collectors;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Providers choose the model and texture SlashBlade's slash effects are drawn with. */
class SlashEffectRenderRegistryTest {
    /**
     * FIRST and SECOND differ only in texture, so an equality check shows which provider won.
     */
    private static final SlashEffectRenderDefinition FIRST = SlashEffectRenderDefinition.withTexture(texture("first"));
    private static final SlashEffectRenderDefinition SECOND = SlashEffectRenderDefinition.withTexture(texture("second"));
    private static GameHost host;
    private static EntitySlashEffect red;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(new GameHost.Options(null, false, false, false));
        host.tick();
        host.joinWorld();
        // Only the red effect is kept; the blue one shows that a colour-matching provider leaves
        // other effects alone.
        red = host.spawn(new EntitySlashEffect(host.level()));
        red.setColor(0xFF0000);
        host.spawn(new EntitySlashEffect(host.level())).setColor(0x0000FF);
    }

    @AfterEach
    void unregisterAll() {
        for (String id : new String[] {"a", "b", "c", "d", "e", "w"}) {
            SlashEffectRenderRegistry.unregister(new ResourceLocation("test", id));
        }
    }

    private static ResourceLocation texture(String name) {
        return new ResourceLocation("test", "textures/" + name + ".png");
    }

    /** Vertices drawn per texture in one frame. */
    private static Map<ResourceLocation, Integer> slashVerticesByTexture() {
        // Groups each Draw in the frame's log by texture and sums its vertices.
        return host.renderFrame(0.0F).stream()
                .collect(Collectors.groupingBy(DrawLog.Draw::texture, Collectors.summingInt(DrawLog.Draw::vertices)));
    }

    @Test
    void providersChangeTheModelAndTextureOfTheirEffectsOnly() {
        ResourceLocation id = new ResourceLocation("test", "a");
        SlashEffectRenderRegistry.registerTexture(id, 0, effect -> effect.getColor() == 0xFF0000, texture("red"));
        // Each slash effect draws 72 vertices (24 triangles times 3), so only the red one moves to
        // the red texture.
        assertEquals(Map.of(texture("red"), 72, SlashEffectRenderDefinition.DEFAULT_TEXTURE, 72), slashVerticesByTexture());
        assertTrue(SlashEffectRenderRegistry.unregister(id));
        // After unregistering, both effects fall back to the default: 2 times 72 is 144.
        assertEquals(Map.of(SlashEffectRenderDefinition.DEFAULT_TEXTURE, 144), slashVerticesByTexture());
        // The judgement cut's base disc has 48 triangles where the slash has 24.
        SlashEffectRenderRegistry.register(id, 0, effect -> true, new SlashEffectRenderDefinition(
                SlashBlade.prefix("model/util/slashdim.obj"), texture("dim")));
        // Slashdim gives 144 vertices per effect (48 triangles times 3), and the always-true
        // provider covers both effects: 288.
        assertEquals(Map.of(texture("dim"), 288), slashVerticesByTexture());
    }

    @Test
    void higherPriorityWinsAndEqualPrioritiesFollowTheirIds() {
        SlashEffectRenderRegistry.register(new ResourceLocation("test", "b"), 0, effect -> SECOND);
        SlashEffectRenderRegistry.register(new ResourceLocation("test", "a"), 0, effect -> FIRST);
        // Both providers have priority 0, and test:a wins though it was registered after test:b,
        // so ties follow the ids, not the order of registration.
        assertEquals(FIRST, SlashEffectRenderRegistry.resolve(red));
        SlashEffectRenderRegistry.register(new ResourceLocation("test", "c"), 5, effect -> SECOND);
        SlashEffectRenderRegistry.register(new ResourceLocation("test", "d"), 9, effect -> null);
        // test:d has the highest priority but returns null, so resolution moves on to test:c at
        // priority 5.
        assertEquals(SECOND, SlashEffectRenderRegistry.resolve(red));
    }

    @Test
    void aThrowingProviderIsSkippedAndReportedOnceUntilItResolvesAgain() {
        boolean[] throwing = {true};
        SlashEffectRenderRegistry.register(new ResourceLocation("test", "e"), 1, effect -> {
            if (throwing[0]) {
                throw new IllegalStateException("broken provider");
            }
            return FIRST;
        });
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals(SlashEffectRenderDefinition.DEFAULT, SlashEffectRenderRegistry.resolve(red));
            assertEquals(SlashEffectRenderDefinition.DEFAULT, SlashEffectRenderRegistry.resolve(red));
            // The limit of -1 keeps trailing empty pieces, so the number of pieces minus one
            // counts the occurrences; two failed resolves logged once.
            assertEquals(1, log.toString().split("provider test:e failed", -1).length - 1);
            throwing[0] = false;
            assertEquals(FIRST, SlashEffectRenderRegistry.resolve(red));
            throwing[0] = true;
            SlashEffectRenderRegistry.resolve(red);
            // The successful resolve in between re-arms the report, so this failure logs a second
            // time.
            assertEquals(2, log.toString().split("provider test:e failed", -1).length - 1);
        } finally {
            System.setErr(err);
        }
    }

    @Test
    void aRegistrationWarmsUpTheProvidersDefinitions() {
        ResourceLocation model = new ResourceLocation("test", "model/wide_slash.obj");
        SlashEffectRenderRegistry.register(new ResourceLocation("test", "w"), 0, effect -> false,
                new SlashEffectRenderDefinition(model, texture("wide")));
        // Registration alone loads nothing; the warm-up comes on the next tick, even though this
        // provider's predicate never matches.
        assertFalse(BladeModelManager.getInstance().cache.containsKey(model));
        host.tick();
        assertTrue(BladeModelManager.getInstance().cache.containsKey(model));
        assertTrue(host.minecraft.m_91097_().byPath.containsKey(texture("wide")));
    }
}

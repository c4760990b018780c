/*
 * Tests the blade render path through the shared GameHost and its DrawLog. A held blade is
 * uploaded once into static buffers, with its luminous parts drawn in the AFTER_ENTITIES stage. A
 * GUI blade is tessellated immediately, an enchanted blade adds a glint pass, and a dropped blade
 * whose model has one group draws only that layer. Each test logs out and joins a new world first.
 */
package cn.renralia.a_belated_gift.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.DrawLog;
import host.GameHost;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Blades drawn from static buffers, baked meshes and deferred luminous layers. */
class BladeRenderOptimizerTest {
    /**
     * Targets of the RenderOverrideEvents posted since the last clear; the listener is added once
     * for the class, and the list is cleared before each test.
     */
    private static final List<String> TARGETS = new ArrayList<>();
    private static GameHost host;
    private LocalPlayer player;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(new GameHost.Options(null, false, false, false));
        MinecraftForge.EVENT_BUS.addListener((RenderOverrideEvent event) -> TARGETS.add(event.getTarget()));
        host.tick();
    }

    @BeforeEach
    void enterWorld() {
        host.logout();
        player = host.joinWorld();
        TARGETS.clear();
    }

    private static long count(List<DrawLog.Draw> draws, String kind, String renderType) {
        return draws.stream().filter(draw -> draw.kind().equals(kind) && draw.renderType().equals(renderType)).count();
    }

    private static List<DrawLog.Draw> afterEntities() {
        // Posts the stage by hand so the deferred luminous draws can be read apart from the entity
        // pass.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES));
        return DrawLog.drain();
    }

    @Test
    void aHeldBladeIsUploadedOnceAndItsLuminousPartsDrawnAfterTheEntities() {
        player.setMainHandItem(new ItemStack(host.blade));
        host.renderEntities(0.0F);
        List<DrawLog.Draw> entities = DrawLog.drain();
        // On the first render, the blade's buffers are uploaded four times with render type none,
        // and its luminous layer waits for the stage event.
        assertEquals(4, count(entities, "upload", "none"));
        assertEquals(2, count(entities, "static", "slashblade_blend"));
        assertEquals(0, count(entities, "static", "slashblade_blend_luminous"));
        assertEquals(2, count(afterEntities(), "static", "slashblade_blend_luminous"));

        // renderFrame reaches the stage too, as its two luminous draws show; no upload means the
        // buffers from the first render are reused.
        List<DrawLog.Draw> next = host.renderFrame(0.0F);
        assertEquals(0, count(next, "upload", "none"));
        assertEquals(2, count(next, "static", "slashblade_blend"));
        assertEquals(2, count(next, "static", "slashblade_blend_luminous"));

        // Logout closes the buffers and drops the queued luminous draws.
        host.renderEntities(0.0F);
        DrawLog.drain();
        host.logout();
        // After logout, the stage has nothing left to draw, and a new world uploads all four
        // buffers again.
        assertEquals(0, afterEntities().size());
        host.joinWorld().setMainHandItem(new ItemStack(host.blade));
        assertEquals(4, count(host.renderFrame(0.0F), "upload", "none"));
    }

    @Test
    void inTheGuiTheBladeIsTessellatedFromItsBakedMeshes() {
        List<DrawLog.Draw> draws = host.renderItem(new ItemStack(host.blade), ItemDisplayContext.GUI);
        assertEquals(List.of("slashblade_blend", "slashblade_blend_luminous"),
                draws.stream().map(DrawLog.Draw::renderType).toList());
        // Every GUI draw is immediate and takes all 36 vertices of its mesh in bulk.
        assertTrue(draws.stream().allMatch(draw -> draw.kind().equals("immediate") && draw.bulkVertices() == 36));
    }

    @Test
    void anEnchantedBladeGetsItsGlintPass() {
        ItemStack stack = new ItemStack(host.blade);
        // An Enchantments entry with a plain string value is enough here to add the glint render
        // type.
        stack.m_41784_().m_128359_("Enchantments", "sharpness");
        player.setMainHandItem(stack);
        assertEquals(2, count(host.renderFrame(0.0F), "static", "slashblade_glint"));
        assertEquals(1, count(host.renderItem(stack, ItemDisplayContext.GUI), "immediate", "slashblade_glint"));
    }

    @Test
    void aDroppedBladeWithOneLayerIsDrawnOnceAndItsLuminousCallSuppressed() {
        dropBladeWith("blade");
        List<DrawLog.Draw> baseOnly = host.renderFrame(0.0F);
        assertEquals(List.of("blade"), TARGETS);
        assertEquals(1, count(baseOnly, "static", "slashblade_blend"));
        assertEquals(0, count(baseOnly, "static", "slashblade_blend_luminous"));

        host.entities.clear();
        TARGETS.clear();
        dropBladeWith("blade_luminous");
        List<DrawLog.Draw> luminousOnly = host.renderFrame(0.0F);
        assertEquals(List.of("blade_luminous"), TARGETS);
        assertEquals(0, count(luminousOnly, "static", "slashblade_blend"));
        assertEquals(1, count(luminousOnly, "static", "slashblade_blend_luminous"));
    }

    private static void dropBladeWith(String group) {
        // A minimal OBJ: one object named after the group, holding one triangle with three texture
        // coordinates.
        String obj = "o " + group + "\nv 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 0 1\nf 1/1 2/2 3/3\n";
        ResourceLocation location = new ResourceLocation("test", "model/" + group + ".obj");
        // The parsed model goes straight into the manager's cache under test:model/<group>.obj,
        // the location the stack names below.
        BladeModelManager.getInstance().cache.put(location,
                new WavefrontObject(group, new ByteArrayInputStream(obj.getBytes(StandardCharsets.UTF_8))));
        ItemStack stack = new ItemStack(host.blade);
        // ModelName under bladeState holds the location string, for example test:model/blade.obj.
        stack.m_41698_("bladeState").m_128359_("ModelName", location.toString());
        host.spawn(new ItemEntity(host.level(), 1, 0, 1, stack));
    }
}

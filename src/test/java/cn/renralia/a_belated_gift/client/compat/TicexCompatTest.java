/*
 * Tests two TicEX fallbacks on a shared GameHost. While a face sprite is pushed on
 * TicEXContexts.SB_FACE_SPRITE, the blade writes no vertex in bulk and the held blade reaches the
 * frame only as immediate draws. After the pop, it is written in bulk and drawn from static
 * buffers again. While a colour is pushed on SB_COLOR_OVERRIDE, only the TicEX blade's vertices
 * take it, and every push is popped in a finally block so the stacks are empty for later checks.
 */
package cn.renralia.a_belated_gift.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.DrawLog;
import host.GameHost;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.List;

import moffy.ticex.lib.context.TicEXContexts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** TicEX's fallbacks: face sprites need per-face tessellation; colour overrides. */
class TicexCompatTest {
    private static GameHost host;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(new GameHost.Options(null, false, true, false));
        host.tick();
    }

    private static DrawLog.Draw renderBlade(Item item) {
        // Takes the first draw of the GUI render, so it throws if the item produced no draw at
        // all.
        return host.renderItem(new ItemStack(item), ItemDisplayContext.GUI).get(0);
    }

    private static List<Integer> firstColour(DrawLog.Draw draw) {
        ByteBuffer data = draw.data();
        // Bytes 12 to 15 of the first vertex are its colour, right after the three position
        // floats; masking with 255 turns a signed byte such as -1 back into 255.
        return List.of(data.get(12) & 255, data.get(13) & 255, data.get(14) & 255, data.get(15) & 255);
    }

    @Test
    void aFaceSpriteSendsTheBladeThroughThePerFacePath() {
        TicEXContexts.SB_FACE_SPRITE.push(new ResourceLocation("ticex", "item/blade_face"));
        host.joinWorld().setMainHandItem(new ItemStack(host.ticexBlade));
        try {
            assertEquals(0, renderBlade(host.ticexBlade).bulkVertices());
            // The held blade is not uploaded nor drawn from static buffers, but written face by face.
            List<DrawLog.Draw> frame = host.renderFrame(0.0F);
            assertFalse(frame.isEmpty());
            assertTrue(frame.stream().allMatch(draw -> draw.kind().equals("immediate")
                    && draw.vertices() > 0 && draw.bulkVertices() == 0));
        } finally {
            TicEXContexts.SB_FACE_SPRITE.pop();
        }
        assertEquals(36, renderBlade(host.ticexBlade).bulkVertices());
        assertTrue(host.renderFrame(0.0F).stream().anyMatch(draw -> draw.kind().equals("static")));
    }

    @Test
    void theColourOverrideColoursTicexBladesOnly() {
        TicEXContexts.SB_COLOR_OVERRIDE.push(Color.RED);
        try {
            assertEquals(List.of(255, 0, 0, 255), firstColour(renderBlade(host.ticexBlade)));
            assertEquals(List.of(255, 255, 255, 255), firstColour(renderBlade(host.blade)));
        } finally {
            TicEXContexts.SB_COLOR_OVERRIDE.pop();
        }
    }
}

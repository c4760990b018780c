/*
 * Tests how the drive, the judgement cut and the concentration-rank HUD are drawn. Each test
 * renders whole frames, filters the DrawLog by render type, and starts in a freshly joined world.
 */
package cn.renralia.a_belated_gift.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import host.DrawLog;
import host.GameHost;

import java.nio.ByteBuffer;
import java.util.List;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.ConcentrationRank;
import mods.flammpfeil.slashblade.entity.EntityDrive;
import mods.flammpfeil.slashblade.entity.EntityJudgementCut;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The drive, the judgement cut and the rank HUD. */
class EffectRendererMixinsTest {
    private static GameHost host;
    private LocalPlayer player;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(new GameHost.Options(null, false, false, false));
        host.tick();
    }

    @BeforeEach
    void enterWorld() {
        host.logout();
        player = host.joinWorld();
    }

    private static List<DrawLog.Draw> draws(String renderType) {
        return host.renderFrame(0.0F).stream().filter(draw -> draw.renderType().equals(renderType)).toList();
    }

    @Test
    void theDriveIsDrawnLuminousInItsColourFadingWithItsLifetime() {
        EntityDrive drive = host.spawn(new EntityDrive(host.level()));
        drive.setLifetime(20.0F);
        drive.setColor(0x00FF00);
        List<DrawLog.Draw> draws = draws("slashblade_blend_luminous");
        assertEquals(1, draws.size());
        assertEquals(SlashBlade.prefix("model/util/ss.png"), draws.get(0).texture());
        assertEquals(36, draws.get(0).vertices());
        // Green, with the alpha of a fresh drive: 255 * 0.75.
        ByteBuffer colour = draws.get(0).data();
        assertEquals(List.of(0, 255, 0, 191), List.of(colour.get(12) & 255, colour.get(13) & 255,
                colour.get(14) & 255, colour.get(15) & 255));
        // With f_19797_ equal to the lifetime of 20, the drive draws nothing.
        drive.f_19797_ = 20;
        assertEquals(List.of(), draws("slashblade_blend_luminous"));
    }

    @Test
    void theJudgementCutDrawsFewerPassesFartherAwayAndNothingWithoutLifetime() {
        int[] distances = {5, 20, 30};
        // Passes are base plus wave: 8 at distance 5, 5 at 20 and 2 at 30, so distance 20 gives 5
        // * 144 = 720 vertices.
        int[] passes = {5 + 3, 3 + 2, 1 + 1};
        for (int i = 0; i < distances.length; i++) {
            // Only one cut at a time, so the first reverse-luminous draw is the cut at this
            // distance.
            host.entities.clear();
            EntityJudgementCut cut = host.spawn(new EntityJudgementCut(host.level()));
            cut.setLifetime(20);
            cut.m_6034_(0, 0, distances[i]);
            // Every base and wave pass draws the base disc's 48 triangles.
            assertEquals(passes[i] * 144, draws("slashblade_blend_reverse_luminous").get(0).vertices());
        }
        ((EntityJudgementCut) host.entities.get(0)).setLifetime(0);
        assertEquals(List.of(), host.renderFrame(0.0F));
    }

    @Test
    void theRankHudIsOneBatchWhileTheRankIsFresh() {
        host.renderFrame(0.0F);
        assertEquals(List.of(), draws("none"));
        ConcentrationRank rank = new ConcentrationRank();
        player.attachCapability(CapabilityConcentrationRank.RANK_POINT, rank);
        // Attaching a rank with no points still draws no HUD.
        assertEquals(List.of(), draws("none"));
        // 150 points given at the level's current m_46467_ value make the rank fresh.
        rank.addRankPoint(host.level().m_46467_(), 150);
        List<DrawLog.Draw> hud = draws("none");
        assertEquals(1, hud.size());
        // Sixteen QUADS vertices, four quads, in one batch with the rank texture.
        assertEquals(List.of(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_, 16, SlashBlade.prefix("textures/gui/rank.png")),
                List.of(hud.get(0).mode(), hud.get(0).format(), hud.get(0).vertices(), hud.get(0).texture()));
        host.openScreen(new ChatScreen());
        // The chat screen keeps the HUD, while the title screen hides it.
        assertEquals(1, draws("none").size());
        host.openScreen(new TitleScreen());
        assertEquals(List.of(), draws("none"));
        host.openScreen(null);
        // After 120 more ticks with no screen open, the rank is no longer drawn.
        host.tick(120);
        assertEquals(List.of(), draws("none"));
    }
}

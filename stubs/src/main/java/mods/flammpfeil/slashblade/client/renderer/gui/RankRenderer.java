// Stand-in for SlashBlade's RankRenderer: the combo-rank HUD, each of its four parts drawn in a
// batch of its own.
package mods.flammpfeil.slashblade.client.renderer.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.joml.Matrix4f;

public class RankRenderer {
    private static final RankRenderer INSTANCE = new RankRenderer();
    static ResourceLocation RankImg = SlashBlade.prefix("textures/gui/rank.png");

    public static RankRenderer getInstance() {
        return INSTANCE;
    }

    @SubscribeEvent
    public void renderTick(RenderGuiOverlayEvent.Post event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        IConcentrationRank rank = player == null ? null
                : player.getCapability(CapabilityConcentrationRank.RANK_POINT).orElse(null);
        long now = player == null ? 0 : player.m_9236_().m_46467_();
        if (rank == null || rank.getRank(now) == IConcentrationRank.ConcentrationRanks.NONE
                || now >= rank.getLastUpdate() + 120L) {
            return;
        }
        RenderSystem.setShaderTexture(0, RankImg);
        RenderSystem.setShader(GameRenderer::m_172817_);
        Matrix4f matrix = event.getGuiGraphics().m_280168_().m_85850_().m_252922_();
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        for (int part = 0; part < 4; part++) {
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            for (int corner = 0; corner < 4; corner++) {
                // Each of the four passes draws the same 64 by 16 quad over the whole texture at
                // the same spot, whatever the rank. The public renderer picks the texture region
                // of the current rank.
                builder.m_252986_(matrix, corner / 2 * 64, corner % 2 * 16, -90.0F).m_7421_(corner / 2, corner % 2).m_5752_();
            }
            BufferUploader.m_231202_(builder.m_231175_());
        }
    }
}

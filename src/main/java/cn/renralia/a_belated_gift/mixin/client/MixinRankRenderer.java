/*
 * Replaces SlashBlade's concentration-rank HUD drawing with a single batched upload. The original
 * renderTick is cancelled, and the rank frame, rising fill icon, bar background and progress bar
 * are written as four textured quads into one buffer and drawn together. Drawing happens only when
 * a local player with the rank capability exists, no screen other than chat is open, the rank is
 * above NONE, and fewer than 120 game ticks have passed since the rank's last update.
 */
package cn.renralia.a_belated_gift.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import mods.flammpfeil.slashblade.capability.concentrationrank.CapabilityConcentrationRank;
import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;
import mods.flammpfeil.slashblade.client.renderer.gui.RankRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RankRenderer.class)
public abstract class MixinRankRenderer {
    @Shadow(remap = false)
    private static ResourceLocation RankImg;

    @Inject(method = "renderTick(Lnet/minecraftforge/client/event/RenderGuiOverlayEvent$Post;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void abg$renderBatched(RenderGuiOverlayEvent.Post event, CallbackInfo ci) {
        // The original overlay never runs, so each early return below hides the rank display
        // entirely.
        ci.cancel();
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !Minecraft.m_91404_()) {
            return;
        }

        // Any open screen except chat hides the display.
        if (minecraft.f_91080_ != null && !(minecraft.f_91080_ instanceof ChatScreen)) {
            return;
        }

        IConcentrationRank rankState = player.getCapability(CapabilityConcentrationRank.RANK_POINT).orElse(null);
        if (rankState == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        IConcentrationRank.ConcentrationRanks rank = rankState.getRank(now);
        if (rank == IConcentrationRank.ConcentrationRanks.NONE || now >= rankState.getLastUpdate() + 120L) {
            return;
        }

        float rankProgress = rankState.getRankProgress(now);
        // Each rank level takes a 32-pixel row of the atlas; for example, level 1 reads from v 0
        // and level 3 from v 64.
        int rankOffset = 32 * (rank.level - 1);
        // For 20 ticks after a rank rise, the frame and icon read from a column 128 pixels to the
        // right.
        int textOffset = now < rankState.getLastRankRise() + 20L ? 128 : 0;
        // The bar fills up to 33 pixels and the icon up to 18. At progress 0.5 that is a 16-pixel
        // bar and a 9-pixel icon whose top sits at y 8 + 7 = 15, so the icon fills upward.
        int progress = (int) (33.0F * rankProgress);
        int progressIcon = (int) (18.0F * rankProgress);
        int progressIconInverse = 17 - progressIcon;

        PoseStack poseStack = event.getGuiGraphics().m_280168_();
        poseStack.m_85836_();
        try {
            // Places the HUD at two thirds of the window's width and one fifth of its height.
            poseStack.m_252880_(minecraft.m_91268_().m_85445_() * 2.0F / 3.0F,
                    minecraft.m_91268_().m_85446_() / 5.0F, 0.0F);
            // Depth testing stays off while the quads draw; the finally block turns it back on and
            // pops the pose even if drawing throws.
            RenderSystem.disableDepthTest();
            minecraft.m_91097_().m_118506_(RankImg).m_117960_(false, false);
            RenderSystem.setShaderTexture(0, RankImg);
            RenderSystem.setShader(GameRenderer::m_172817_);

            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            // The frame sits at depth -95 and the fill icon at -90; the bar background and bar
            // reuse those two depths.
            abg$addQuad(builder, matrix, 0, 0, textOffset + 64, rankOffset, 64, 32, -95.0F);
            abg$addQuad(builder, matrix, 0, progressIconInverse + 7, textOffset,
                    rankOffset + progressIconInverse + 7, 64, progressIcon, -90.0F);
            abg$addQuad(builder, matrix, 0, 32, 0, 240, 64, 16, -90.0F);
            abg$addQuad(builder, matrix, 16, 32, 16, 224, progress, 16, -95.0F);
            // All four quads go to the GPU in one upload instead of one draw per piece.
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            RenderSystem.enableDepthTest();
            poseStack.m_85849_();
        }
    }

    @Unique
    private static void abg$addQuad(BufferBuilder builder, Matrix4f matrix, int x, int y, int u, int v,
                                    int width, int height, float depth) {
        // UVs assume a 256x256 texture, so pixel u 224 maps to 0.875.
        float textureScale = 1.0F / 256.0F;
        // Vertices are emitted bottom-left, bottom-right, top-right, top-left, giving one quad per
        // call in the QUADS buffer.
        builder.m_252986_(matrix, x, y + height, depth).m_7421_(u * textureScale, (v + height) * textureScale)
                .m_5752_();
        builder.m_252986_(matrix, x + width, y + height, depth).m_7421_((u + width) * textureScale,
                (v + height) * textureScale).m_5752_();
        builder.m_252986_(matrix, x + width, y, depth).m_7421_((u + width) * textureScale, v * textureScale).m_5752_();
        builder.m_252986_(matrix, x, y, depth).m_7421_(u * textureScale, v * textureScale).m_5752_();
    }
}

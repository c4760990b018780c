// Stand-in for Minecraft 1.20.1's GuiGraphics: the HUD's pose stack.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }
}

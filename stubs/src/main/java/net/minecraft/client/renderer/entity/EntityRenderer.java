// Stand-in for Minecraft 1.20.1's EntityRenderer (SlashBlade's renderers keep the plain names).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /**
     * Abstract here, unlike Minecraft's, which draws the name tag.
     */
    public abstract void render(T entity, float yaw, float partialTicks, PoseStack poseStack,
                                MultiBufferSource buffers, int light);

    public abstract ResourceLocation getTextureLocation(T entity);
}

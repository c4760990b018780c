// Stand-in for Minecraft 1.20.1's ItemRenderer: the enchantment glint textures.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class ItemRenderer {
    public static final ResourceLocation f_273897_ = new ResourceLocation("textures/misc/enchanted_glint_entity.png");
    public static final ResourceLocation f_273833_ = new ResourceLocation("textures/misc/enchanted_glint_item.png");
}

// Stand-in for SlashBlade's ItemSlashBlade: a blade's model and texture come from its bladeState.
package mods.flammpfeil.slashblade.item;

import mods.flammpfeil.slashblade.init.DefaultResources;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemSlashBlade extends Item {
    public static ResourceLocation getModel(ItemStack stack) {
        return stateLocation(stack, "ModelName", DefaultResources.resourceDefaultModel);
    }

    public static ResourceLocation getTexture(ItemStack stack) {
        return stateLocation(stack, "TextureName", DefaultResources.resourceDefaultTexture);
    }

    private static ResourceLocation stateLocation(ItemStack stack, String key, ResourceLocation fallback) {
        CompoundTag state = stack.m_41737_("bladeState");
        ResourceLocation location = state == null ? null : ResourceLocation.m_135820_(state.m_128461_(key));
        return location == null ? fallback : location;
    }
}

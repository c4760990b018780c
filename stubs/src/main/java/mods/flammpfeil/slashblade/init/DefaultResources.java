// Stand-in for SlashBlade's DefaultResources: the default blade and durability resources.
package mods.flammpfeil.slashblade.init;

import mods.flammpfeil.slashblade.SlashBlade;
import net.minecraft.resources.ResourceLocation;

public interface DefaultResources {
    ResourceLocation resourceDefaultModel = SlashBlade.prefix("model/blade.obj");
    ResourceLocation resourceDefaultTexture = SlashBlade.prefix("model/blade.png");
    ResourceLocation resourceDurabilityModel = SlashBlade.prefix("model/util/durability.obj");
    ResourceLocation resourceDurabilityTexture = SlashBlade.prefix("model/util/durability.png");
}

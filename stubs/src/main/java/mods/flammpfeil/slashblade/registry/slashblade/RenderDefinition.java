// Stand-in for SlashBlade's RenderDefinition: a named blade's model and texture.
package mods.flammpfeil.slashblade.registry.slashblade;

import net.minecraft.resources.ResourceLocation;

public class RenderDefinition {
    private final ResourceLocation modelName;
    private final ResourceLocation textureName;

    public RenderDefinition(ResourceLocation modelName, ResourceLocation textureName) {
        this.modelName = modelName;
        this.textureName = textureName;
    }

    public ResourceLocation getModelName() {
        return modelName;
    }

    public ResourceLocation getTextureName() {
        return textureName;
    }
}

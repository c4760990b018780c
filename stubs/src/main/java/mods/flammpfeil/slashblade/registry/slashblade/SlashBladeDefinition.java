// Stand-in for SlashBlade's SlashBladeDefinition: a named blade, synced from the server.
package mods.flammpfeil.slashblade.registry.slashblade;

import net.minecraft.resources.ResourceLocation;

public class SlashBladeDefinition {
    private final ResourceLocation name;
    private final RenderDefinition renderDefinition;

    public SlashBladeDefinition(ResourceLocation name, RenderDefinition renderDefinition) {
        this.name = name;
        this.renderDefinition = renderDefinition;
    }

    public String getTranslationKey() {
        return "item." + name.m_135827_() + "." + name.m_135815_();
    }

    public RenderDefinition getRenderDefinition() {
        return renderDefinition;
    }
}

// Stand-in for SlashBlade: Resharped's mod class: its resource prefix, and the client parts it
// registers (the model reload listener and the rank HUD).
package mods.flammpfeil.slashblade;

import mods.flammpfeil.slashblade.client.renderer.gui.RankRenderer;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

public class SlashBlade {
    public static final String MODID = "slashblade";

    public SlashBlade(IEventBus modEventBus) {
        modEventBus.addListener(BladeModelManager::onRegisterReloadListeners);
        MinecraftForge.EVENT_BUS.register(RankRenderer.getInstance());
    }

    public static ResourceLocation prefix(String path) {
        return new ResourceLocation(MODID, path);
    }
}

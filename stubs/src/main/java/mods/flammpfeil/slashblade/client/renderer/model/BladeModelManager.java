// Stand-in for SlashBlade's BladeModelManager: models loaded once and cached (a model that cannot
// be loaded is the default blade), emptied on a resource reload; and the client's registry of
// named blades, which exists only while in a world.
package mods.flammpfeil.slashblade.client.renderer.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;
import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;

public class BladeModelManager {
    private static final BladeModelManager INSTANCE = new BladeModelManager();
    /** The named blades the server sent. */
    public static final MappedRegistry<SlashBladeDefinition> CLIENT_REGISTRY = new MappedRegistry<>();
    public final Map<ResourceLocation, WavefrontObject> cache = new ConcurrentHashMap<>();

    public static BladeModelManager getInstance() {
        return INSTANCE;
    }

    public static Registry<SlashBladeDefinition> getClientSlashBladeRegistry() {
        if (Minecraft.m_91087_().m_91403_() == null) {
            throw new IllegalStateException("No client registry outside a world");
        }
        return CLIENT_REGISTRY;
    }

    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((barrier, manager, prepareProfiler, applyProfiler, prepareExecutor, applyExecutor) ->
                barrier.m_6769_(null).thenRunAsync(INSTANCE.cache::clear, applyExecutor));
    }

    public WavefrontObject getModel(ResourceLocation location) {
        WavefrontObject model = cache.get(location);
        if (model == null) {
            try {
                model = new WavefrontObject(location);
            } catch (RuntimeException failure) {
                if (location.equals(DefaultResources.resourceDefaultModel)) {
                    throw failure;
                }
                model = getModel(DefaultResources.resourceDefaultModel);
            }
            cache.put(location, model);
        }
        return model;
    }
}

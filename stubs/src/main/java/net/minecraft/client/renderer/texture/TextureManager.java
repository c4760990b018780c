// Stand-in for Minecraft 1.20.1's TextureManager: loads each texture once from the resources; a
// texture that is not there loads as the missing texture, as in the game.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    public final Map<ResourceLocation, AbstractTexture> byPath = new ConcurrentHashMap<>();
    private final ResourceManager resources;

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    public AbstractTexture m_118506_(ResourceLocation location) {
        return byPath.computeIfAbsent(location, this::load);
    }

    private AbstractTexture load(ResourceLocation location) {
        try (InputStream in = resources.m_215595_(location)) {
            in.readAllBytes();
        } catch (IOException missing) {
            // The game draws the missing texture in its place.
        }
        return new AbstractTexture();
    }
}

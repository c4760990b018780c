// Stand-in for Minecraft 1.20.1's ResourceManager: opens a resource of the loaded packs.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    InputStream m_215595_(ResourceLocation location) throws IOException;
}

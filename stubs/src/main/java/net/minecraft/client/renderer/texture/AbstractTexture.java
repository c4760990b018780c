// Stand-in for Minecraft 1.20.1's AbstractTexture: a loaded texture; there is no GPU texture to filter.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
    public void m_117960_(boolean blur, boolean mipmap) {
    }
}

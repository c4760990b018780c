// Stand-in for Minecraft 1.20.1's AbstractTexture: a loaded texture and its filter mode.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
    public final boolean missing;
    public boolean blur;

    public AbstractTexture(boolean missing) {
        this.missing = missing;
    }

    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
    }
}

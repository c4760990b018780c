// Stand-in for Minecraft 1.20.1's RenderStateShard: named setup and clear actions; the shader and
// texture shards set the state that draws read, the others only name their state.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected static final ShaderStateShard f_173114_ =
            new ShaderStateShard(() -> new ShaderInstance("rendertype_entity_cutout_no_cull"));
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency");
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void m_110185_() {
        setupState.run();
    }

    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    protected static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
            super("texture", setupState, clearState);
        }
    }

    protected static class TextureStateShard extends EmptyTextureStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Only unit 0 is bound; blur and mipmap are ignored, while Minecraft's shard also sets
            // the texture's filtering.
            super(() -> RenderSystem.setShaderTexture(0, texture), () -> { });
        }
    }

    protected static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> { });
        }
    }

    protected static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            // These shards do nothing on setup or clear here, whereas Minecraft's switch blending,
            // culling, the lightmap, the overlay and the write masks.
            super(name, () -> { }, () -> { });
        }
    }

    protected static class BooleanStateShard extends RenderStateShard {
        public BooleanStateShard(String name, boolean enabled) {
            super(name + "[" + enabled + "]", () -> { }, () -> { });
        }
    }

    protected static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", cull);
        }
    }

    protected static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap", lightmap);
        }
    }

    protected static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay", overlay);
        }
    }

    protected static class WriteMaskStateShard extends BooleanStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask_depth", depth);
        }
    }
}

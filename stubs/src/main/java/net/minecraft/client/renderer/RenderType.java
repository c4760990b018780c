// Stand-in for Minecraft 1.20.1's RenderType (create and CompositeState public, as Forge's access
// transformer makes them): a vertex format and mode with the shards set up around a draw.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import host.DrawLog;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
        super(name, () -> {
            DrawLog.setRenderType(name);
            state.shards.forEach(RenderStateShard::m_110185_);
        }, () -> {
            state.shards.forEach(RenderStateShard::m_110188_);
            DrawLog.setRenderType("none");
        });
        this.format = format;
        this.mode = mode;
    }

    /**
     * bufferSize, affectsCrumbling and sortOnUpload are ignored here; Minecraft's create keeps
     * them for its buffers and sorting.
     */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, state) {
        };
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        // Only the shader and texture shards go in here; Minecraft's version also adds no
        // transparency, no culling, the lightmap and the overlay.
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, location -> m_173215_("entity_cutout_no_cull",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
                CompositeState.m_110628_().m_173292_(f_173114_)
                        .m_173290_(new TextureStateShard(location, false, false)).m_110691_(true)));
    }

    public VertexFormat m_110508_() {
        return format;
    }

    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder m_173290_(EmptyTextureStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder m_110661_(CullStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder m_110671_(LightmapStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder m_110677_(OverlayStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) {
                return add(shard);
            }

            /**
             * The outline flag is dropped here, where Minecraft records it in the state.
             */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}

// Host stand-in for Minecraft's MultiBufferSource.BufferSource: one batch at a time; asking for
// another render type draws the current batch, the same type goes on filling it.
package host;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class FrameBuffers implements MultiBufferSource {
    private final BufferBuilder builder = new BufferBuilder(4096);
    private RenderType current;

    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
        // The game also ends same-type batches that cannot consolidate geometry.
        if (renderType != current) {
            endBatch();
            builder.m_166779_(renderType.m_173186_(), renderType.m_110508_());
            current = renderType;
        }
        return builder;
    }

    public void endBatch() {
        if (current == null) {
            return;
        }
        RenderType renderType = current;
        current = null;
        BufferBuilder.RenderedBuffer buffer = builder.m_231175_();
        if (buffer.vertexCount() > 0) {
            renderType.m_110185_();
            BufferUploader.m_231202_(buffer);
            renderType.m_110188_();
        }
    }
}

// Stand-in for Minecraft 1.20.1's VertexBuffer: uploads and draws are recorded in the host's log.
package com.mojang.blaze3d.vertex;

import host.DrawLog;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    private BufferBuilder.RenderedBuffer uploaded;
    private boolean closed;

    /**
     * Usage is ignored and nothing is allocated or bound, unlike Minecraft's, which creates GPU
     * buffers.
     */
    public VertexBuffer(Usage usage) {
    }

    public void m_85921_() {
    }

    public static void m_85931_() {
    }

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        uploaded = buffer;
        DrawLog.record("upload", buffer);
    }

    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        if (closed || uploaded == null) {
            throw new IllegalStateException("draw of a closed or empty vertex buffer");
        }
        DrawLog.record("static", uploaded);
    }

    @Override
    public void close() {
        closed = true;
    }

    public enum Usage {
        STATIC
    }
}

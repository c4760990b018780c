// Host stand-in for the GPU: every upload and draw the stand-in renderer was asked for.
package host;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public final class DrawLog {
    private static final List<Draw> DRAWS = new ArrayList<>();
    private static String renderType = "none";

    private DrawLog() {
    }

    /** kind: "immediate" (a batch drawn at once), "upload" (into a static buffer) or "static" (its draw). */
    public record Draw(String kind, String renderType, ResourceLocation texture, VertexFormat.Mode mode,
                       VertexFormat format, int vertices, int bulkVertices, ByteBuffer data) {
        @Override
        public String toString() {
            return String.format("%-9s %-38s %-5s %-12s %4d vertices (%d in bulk)  %s",
                    kind, renderType, mode, format, vertices, bulkVertices, texture);
        }
    }

    public static void setRenderType(String name) {
        renderType = name;
    }

    public static void record(String kind, BufferBuilder.RenderedBuffer buffer) {
        DRAWS.add(new Draw(kind, renderType, kind.equals("upload") ? null : RenderSystem.getShaderTexture(0), buffer.mode(), buffer.format(),
                buffer.vertexCount(), buffer.bulkVertices(), buffer.data()));
    }

    /** Returns and forgets what was drawn since the last call. */
    public static List<Draw> drain() {
        List<Draw> draws = List.copyOf(DRAWS);
        DRAWS.clear();
        return draws;
    }
}

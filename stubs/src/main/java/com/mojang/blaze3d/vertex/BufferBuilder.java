// Stand-in for Minecraft 1.20.1's BufferBuilder, with Forge's putBulkData: stores each vertex's
// bytes in its format. The iris$ methods are Oculus's view, which its mixin (MixinBufferBuilder)
// declares as IrisExtendedBufferBuilder.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import host.Oculus;
import net.irisshaders.iris.vertices.IrisVertexFormats;

public class BufferBuilder implements BufferVertexConsumer {
    private ByteBuffer data;
    private VertexFormat format;
    private VertexFormat.Mode mode;
    private boolean building;
    private boolean extending;
    private int vertices;
    private int bulkVertices;
    private int nextElement;

    public BufferBuilder(int capacity) {
        data = ByteBuffer.allocate(capacity).order(ByteOrder.nativeOrder());
    }

    /**
     * Unlike Minecraft, begin does not throw while a batch is already building, and it drops
     * earlier bytes by allocating a fresh buffer of the same capacity.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // While a shader pack is in use, Iris extends the entity format with its own elements.
        extending = format == DefaultVertexFormat.f_85812_ && Oculus.INSTANCE.isShaderPackInUse();
        this.format = extending ? IrisVertexFormats.ENTITY : format;
        this.mode = mode;
        building = true;
        vertices = bulkVertices = nextElement = 0;
        data = ByteBuffer.allocate(data.capacity()).order(ByteOrder.nativeOrder());
    }

    public boolean m_85732_() {
        return building;
    }

    public VertexFormatElement m_6297_() {
        return format.m_86023_().get(nextElement);
    }

    public void putBulkData(ByteBuffer buffer) {
        int bytes = buffer.remaining();
        ensureCapacity(vertices * format.m_86020_() + bytes);
        data.put(vertices * format.m_86020_(), buffer, buffer.position(), bytes);
        vertices += bytes / format.m_86020_();
        bulkVertices += bytes / format.m_86020_();
    }

    public RenderedBuffer m_231175_() {
        building = false;
        // Returns a copy of the bytes written, where Minecraft's end hands back a view over the
        // builder's own buffer.
        ByteBuffer copy = ByteBuffer.allocate(vertices * format.m_86020_()).order(ByteOrder.nativeOrder());
        copy.put(0, data, 0, copy.capacity());
        return new RenderedBuffer(copy, format, mode, vertices, bulkVertices);
    }

    /** Offset of the element in the current vertex, or -1 when the format lacks it. */
    private int offset(VertexFormatElement element) {
        int index = format.m_86023_().indexOf(element);
        if (index < 0) {
            return -1;
        }
        nextElement = Math.min(index + 1, format.m_86023_().size() - 1);
        ensureCapacity((vertices + 1) * format.m_86020_());
        return vertices * format.m_86020_() + format.getOffset(index);
    }

    private void ensureCapacity(int bytes) {
        if (bytes > data.capacity()) {
            ByteBuffer grown = ByteBuffer.allocate(Math.max(bytes, data.capacity() * 2)).order(ByteOrder.nativeOrder());
            grown.put(0, data, 0, data.capacity());
            data = grown;
        }
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        int o = offset(DefaultVertexFormat.f_85804_);
        if (o >= 0) {
            data.putFloat(o, (float) x).putFloat(o + 4, (float) y).putFloat(o + 8, (float) z);
        }
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        int o = offset(DefaultVertexFormat.f_85805_);
        if (o >= 0) {
            data.put(o, (byte) red).put(o + 1, (byte) green).put(o + 2, (byte) blue).put(o + 3, (byte) alpha);
        }
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        int o = offset(DefaultVertexFormat.f_85806_);
        if (o >= 0) {
            data.putFloat(o, u).putFloat(o + 4, v);
        }
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        int o = offset(DefaultVertexFormat.f_85807_);
        if (o >= 0) {
            data.putShort(o, (short) (overlay & 0xFFFF)).putShort(o + 2, (short) (overlay >> 16 & 0xFFFF));
        }
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        int o = offset(DefaultVertexFormat.f_85808_);
        if (o >= 0) {
            data.putShort(o, (short) (light & 0xFFFF)).putShort(o + 2, (short) (light >> 16 & 0xFFFF));
        }
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        int o = offset(DefaultVertexFormat.f_85809_);
        if (o >= 0) {
            data.put(o, BufferVertexConsumer.m_85774_(x)).put(o + 1, BufferVertexConsumer.m_85774_(y))
                    .put(o + 2, BufferVertexConsumer.m_85774_(z));
        }
        return this;
    }

    /**
     * Counts the vertex without Minecraft's check that every element of it was written; elements
     * left unwritten stay zero.
     */
    @Override
    public void m_5752_() {
        vertices++;
        nextElement = 0;
    }

    public VertexFormat.Mode iris$mode() {
        return mode;
    }

    public int iris$vertexCount() {
        return vertices;
    }

    public VertexFormat iris$format() {
        return format;
    }

    public boolean iris$extending() {
        return extending;
    }

    public boolean iris$isTerrain() {
        return false;
    }

    public boolean iris$injectNormalAndUV1() {
        return false;
    }

    /** The finished vertices of one batch; bulkVertices of them came through putBulkData. */
    public record RenderedBuffer(ByteBuffer data, VertexFormat format, VertexFormat.Mode mode,
                                 int vertexCount, int bulkVertices) {
    }
}

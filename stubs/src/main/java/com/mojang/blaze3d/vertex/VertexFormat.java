// Stand-in for Minecraft 1.20.1's VertexFormat (with Forge's getOffset): elements, their offsets
// and the vertex size.
package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableList;

public class VertexFormat {
    private final String name;
    private final ImmutableList<VertexFormatElement> elements;
    private final int[] offsets;
    private final int vertexSize;

    public VertexFormat(String name, VertexFormatElement... elements) {
        this.name = name;
        this.elements = ImmutableList.copyOf(elements);
        this.offsets = new int[elements.length];
        int offset = 0;
        for (int i = 0; i < elements.length; i++) {
            offsets[i] = offset;
            offset += elements[i].m_86050_();
        }
        this.vertexSize = offset;
    }

    public int m_86020_() {
        return vertexSize;
    }

    public ImmutableList<VertexFormatElement> m_86023_() {
        return elements;
    }

    public int getOffset(int index) {
        return offsets[index];
    }

    /**
     * Gives the name passed in; Minecraft's keeps no name and prints the element count and names.
     */
    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        TRIANGLES,
        QUADS
    }
}

// Stand-in for Minecraft 1.20.1's VertexFormatElement: a named element of a vertex and its size.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    private final String name;
    private final int byteSize;

    public VertexFormatElement(String name, int byteSize) {
        this.name = name;
        this.byteSize = byteSize;
    }

    public int m_86050_() {
        return byteSize;
    }

    @Override
    public String toString() {
        return name;
    }
}

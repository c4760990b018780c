// Stand-in for Minecraft 1.20.1's BufferVertexConsumer: packs a normal component into a byte.
package com.mojang.blaze3d.vertex;

import net.minecraft.util.Mth;

public interface BufferVertexConsumer extends VertexConsumer {
    static byte m_85774_(float value) {
        return (byte) ((int) (Mth.m_14008_(value, -1.0D, 1.0D) * 127.0D) & 255);
    }
}

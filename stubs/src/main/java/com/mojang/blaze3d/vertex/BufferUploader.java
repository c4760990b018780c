// Stand-in for Minecraft 1.20.1's BufferUploader: an immediate draw is recorded in the host's log.
package com.mojang.blaze3d.vertex;

import host.DrawLog;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        DrawLog.record("immediate", buffer);
    }
}

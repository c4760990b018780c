// Stand-in for Oculus's IrisExtendedBufferBuilder: the view Oculus adds to every BufferBuilder.
package net.irisshaders.iris.vertices;

import com.mojang.blaze3d.vertex.VertexFormat;

public interface IrisExtendedBufferBuilder {
    VertexFormat.Mode iris$mode();

    int iris$vertexCount();

    VertexFormat iris$format();

    boolean iris$extending();

    boolean iris$isTerrain();

    boolean iris$injectNormalAndUV1();
}

// Stand-in for Oculus's IrisApi: whether a shader pack is in use and its shadow pass is drawing.
package net.irisshaders.iris.api.v0;

import host.Oculus;

public interface IrisApi {
    static IrisApi getInstance() {
        return Oculus.INSTANCE;
    }

    boolean isShaderPackInUse();

    boolean isRenderingShadowPass();
}

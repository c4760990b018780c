// Host stand-in for Oculus's runtime state: whether a shader pack is on and its shadow pass runs.
package host;

import net.irisshaders.iris.api.v0.IrisApi;

public final class Oculus implements IrisApi {
    public static final Oculus INSTANCE = new Oculus();
    public volatile boolean shaderPackInUse;
    public volatile boolean renderingShadowPass;

    @Override
    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    @Override
    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }
}

/*
 * Calls into the Iris API, where a null API instance answers false. ShaderPackHelper reaches this
 * class only after checking that oculus is loaded.
 */
package cn.renralia.a_belated_gift.client.render;

import net.irisshaders.iris.api.v0.IrisApi;

final class OculusShaderCompat {
    private OculusShaderCompat() {
    }

    static boolean isShaderPackInUse() {
        IrisApi api = IrisApi.getInstance();
        return api != null && api.isShaderPackInUse();
    }

    static boolean isRenderingShadowPass() {
        IrisApi api = IrisApi.getInstance();
        return api != null && api.isRenderingShadowPass();
    }
}

// Stand-in for nymmd's MmdMotionPlayerGL2 (bundled in SlashBlade): skins the model's vertices with
// the skinning matrices.
package jp.nyatla.nymmd;

import jp.nyatla.nymmd.types.MmdMatrix;
import org.joml.Matrix4d;
import org.joml.Vector3d;

/**
 * Each vertex follows a single bone here, while PMD vertices blend two bones by a weight.
 */
public class MmdMotionPlayerGL2 extends MmdMotionPlayer {
    private float[] _pos_array = new float[0];

    @Override
    public void setPmd(MmdPmdModel_BasicClass model) {
        super.setPmd(model);
        _pos_array = new float[model.vertices.length * 3];
    }

    public float[] getPosArray() {
        return _pos_array;
    }

    @Override
    protected void onUpdateSkinningMatrix(MmdMatrix[] skinningMatrices) {
        for (int i = 0; i < _ref_pmd_model.vertices.length; i++) {
            float[] vertex = _ref_pmd_model.vertices[i];
            Vector3d skinned = new Matrix4d().set(skinningMatrices[_ref_pmd_model.vertexBones[i]].m)
                    .transformPosition(new Vector3d(vertex[0], vertex[1], vertex[2]));
            _pos_array[i * 3] = (float) skinned.x;
            _pos_array[i * 3 + 1] = (float) skinned.y;
            _pos_array[i * 3 + 2] = (float) skinned.z;
        }
    }
}

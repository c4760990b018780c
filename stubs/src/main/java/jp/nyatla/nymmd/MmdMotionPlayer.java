// Stand-in for nymmd's MmdMotionPlayer (bundled in SlashBlade): poses the model's bones at a motion
// frame and hands the skinning matrices (bone pose times inverse bind pose) to the subclass.
package jp.nyatla.nymmd;

import jp.nyatla.nymmd.types.MmdMatrix;
import org.joml.Matrix4d;

public abstract class MmdMotionPlayer {
    protected MmdPmdModel_BasicClass _ref_pmd_model;
    protected MmdVmdMotion_BasicClass _ref_vmd_motion;
    public MmdMatrix[] _skinning_mat;
    /** How many times a pose was computed (the host's count, for runs to print). */
    public int computedPoses;

    public void setPmd(MmdPmdModel_BasicClass model) {
        _ref_pmd_model = model;
        _skinning_mat = new MmdMatrix[model.boneNames.length];
        for (int i = 0; i < _skinning_mat.length; i++) {
            _skinning_mat[i] = new MmdMatrix();
        }
    }

    public void setVmd(MmdVmdMotion_BasicClass motion) {
        _ref_vmd_motion = motion;
    }

    public int getBoneIndexByName(String name) {
        for (int i = 0; i < _ref_pmd_model.boneNames.length; i++) {
            if (_ref_pmd_model.boneNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public void updateMotion(float frame) {
        MmdPmdModel_BasicClass model = _ref_pmd_model;
        computedPoses++;
        Matrix4d[] global = new Matrix4d[model.boneNames.length];
        double[] values = new double[16];
        for (int i = 0; i < global.length; i++) {
            int parent = model.boneParents[i];
            float[] head = model.boneHeads[i];
            float[] origin = parent < 0 ? new float[3] : model.boneHeads[parent];
            // Bones only turn about z, with no motion translation or IK as nymmd applies.
            Matrix4d local = new Matrix4d().translation(head[0] - origin[0], head[1] - origin[1], head[2] - origin[2])
                    .rotateZ(Math.toRadians(_ref_vmd_motion.degreesAt(model.boneNames[i], frame)));
            global[i] = parent < 0 ? local : new Matrix4d(global[parent]).mul(local);
            new Matrix4d(global[i]).translate(-head[0], -head[1], -head[2]).get(values);
            _skinning_mat[i].setValue(values);
        }
        onUpdateSkinningMatrix(_skinning_mat);
    }

    protected abstract void onUpdateSkinningMatrix(MmdMatrix[] skinningMatrices);
}

// Stand-in for nymmd's PMD model (bundled in SlashBlade): bones (parents listed before their
// children) with their head positions, and vertices each bound to one bone.
package jp.nyatla.nymmd;

public class MmdPmdModel_BasicClass {
    final String[] boneNames;
    final int[] boneParents;
    final float[][] boneHeads;
    final float[][] vertices;
    final int[] vertexBones;

    public MmdPmdModel_BasicClass(String[] boneNames, int[] boneParents, float[][] boneHeads,
                                  float[][] vertices, int[] vertexBones) {
        this.boneNames = boneNames;
        this.boneParents = boneParents;
        this.boneHeads = boneHeads;
        this.vertices = vertices;
        this.vertexBones = vertexBones;
    }
}

// Stand-in for nymmd's MmdMatrix (bundled in SlashBlade): a 4x4 matrix, here kept column-major.
package jp.nyatla.nymmd.types;

public class MmdMatrix {
    public final double[] m = new double[16];

    public void setValue(MmdMatrix other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    public void setValue(double[] values) {
        System.arraycopy(values, 0, m, 0, 16);
    }
}

// Stand-in for Oculus's NormI8: four signed normalized bytes in an int.
package net.irisshaders.iris.vertices;

public class NormI8 {
    public static int pack(float x, float y, float z, float w) {
        return (int) (x * 127) & 0xFF | ((int) (y * 127) & 0xFF) << 8
                | ((int) (z * 127) & 0xFF) << 16 | ((int) (w * 127) & 0xFF) << 24;
    }
}

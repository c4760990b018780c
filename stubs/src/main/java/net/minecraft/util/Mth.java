// Stand-in for Minecraft 1.20.1's Mth: the clamps and interpolations the mod calls.
package net.minecraft.util;

public class Mth {
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        return wrapped < -180.0F ? wrapped + 360.0F : wrapped;
    }
}

// Stand-in for nymmd's VMD motion (bundled in SlashBlade): per bone, key frames of a rotation about
// the z axis, interpolated linearly between frames.
package jp.nyatla.nymmd;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MmdVmdMotion_BasicClass {
    private final Map<String, TreeMap<Float, Float>> keyFrames = new HashMap<>();

    /**
     * Only a z rotation per frame, eased linearly; VMD key frames hold a position and a quaternion
     * with Bézier curves.
     */
    public MmdVmdMotion_BasicClass addKeyFrame(String bone, float frame, float degrees) {
        keyFrames.computeIfAbsent(bone, name -> new TreeMap<>()).put(frame, degrees);
        return this;
    }

    float degreesAt(String bone, float frame) {
        TreeMap<Float, Float> keys = keyFrames.get(bone);
        if (keys == null) {
            return 0.0F;
        }
        Map.Entry<Float, Float> before = keys.floorEntry(frame);
        Map.Entry<Float, Float> after = keys.ceilingEntry(frame);
        if (before == null || after == null || before.getKey().equals(after.getKey())) {
            return (before != null ? before : after).getValue();
        }
        float t = (frame - before.getKey()) / (after.getKey() - before.getKey());
        return before.getValue() + t * (after.getValue() - before.getValue());
    }
}

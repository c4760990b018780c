/*
 * Remembers, per living entity, the two hardpoint matrices of the last evaluated motion pose so a
 * later draw of the same pose can reuse them. A thread-local stack records which entity is being
 * drawn: enter and exit must be paired around a draw, and currentEntity reads the innermost one.
 * capture stores the hardpoints after evaluation. restore writes them back into the caller's array
 * only when player, motion, exact time and both indices all match. invalidate drops every entry
 * tied to a player.
 */
package cn.renralia.a_belated_gift.client.render;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import jp.nyatla.nymmd.MmdMotionPlayer;
import jp.nyatla.nymmd.MmdVmdMotion_BasicClass;
import jp.nyatla.nymmd.types.MmdMatrix;

import net.minecraft.world.entity.LivingEntity;

public final class BladeMotionPoseCache {

    private static final ThreadLocal<Deque<LivingEntity>> ENTITIES = ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Weak keys let an entry disappear once its entity is no longer referenced elsewhere;
     * WeakHashMap has no internal synchronization, so every access below locks the map.
     */
    private static final Map<LivingEntity, CachedPose> POSES = new WeakHashMap<>();

    private BladeMotionPoseCache() {
    }

    public static void enter(LivingEntity entity) {
        ENTITIES.get().push(entity);
    }

    public static void exit() {
        Deque<LivingEntity> entities = ENTITIES.get();
        // poll on an empty stack returns null, so an unmatched exit does nothing; removing the
        // thread-local once empty releases this thread's deque.
        entities.poll();
        if (entities.isEmpty()) {
            ENTITIES.remove();
        }
    }

    public static LivingEntity currentEntity() {
        return ENTITIES.get().peek();
    }

    public static boolean restore(
            LivingEntity entity,
            MmdMotionPlayer player,
            MmdVmdMotion_BasicClass motion,
            float time,
            MmdMatrix[] matrices,
            int hardpointAIndex,
            int hardpointBIndex
    ) {
        if (entity == null || matrices == null) return false;
        synchronized (POSES) {
            CachedPose cached = POSES.get(entity);
            // A false return leaves the array untouched, so the caller has to evaluate the pose
            // itself.
            if (cached == null
                    || !cached.matches(player, motion, time, hardpointAIndex, hardpointBIndex)) return false;
            cached.restore(matrices);
            return true;
        }
    }

    public static void capture(
            LivingEntity entity,
            MmdMotionPlayer player,
            MmdVmdMotion_BasicClass motion,
            float time,
            MmdMatrix[] matrices,
            int hardpointAIndex,
            int hardpointBIndex
    ) {
        if (entity == null || matrices == null) return;
        synchronized (POSES) {
            // Each entity keeps a single entry, so a capture replaces whatever pose was stored
            // before.
            CachedPose cached = POSES.computeIfAbsent(entity, ignored -> new CachedPose());
            cached.capture(player, motion, time, matrices, hardpointAIndex, hardpointBIndex);
        }
    }

    public static void invalidate(MmdMotionPlayer player) {
        synchronized (POSES) {
            Iterator<CachedPose> iterator = POSES.values().iterator();
            while (iterator.hasNext()) {
                // Compared by identity, not equals.
                if (iterator.next().player == player) {
                    iterator.remove();
                }
            }
        }
    }

    public static void clear() {
        synchronized (POSES) {
            POSES.clear();
        }
        // Only the calling thread's entity stack is cleared.
        ENTITIES.remove();
    }

    private static final class CachedPose {
        private MmdMotionPlayer player;
        private MmdVmdMotion_BasicClass motion;
        /**
         * Time is kept as raw float bits so matching is exact: 0.0f and -0.0f differ, while NaN
         * matches NaN.
         */
        private int timeBits;
        private int hardpointAIndex;
        private int hardpointBIndex;
        /**
         * Owned matrices reused across captures; capture loads them with setValue rather than
         * keeping references to the caller's array elements.
         */
        private final MmdMatrix hardpointA = new MmdMatrix();
        private final MmdMatrix hardpointB = new MmdMatrix();
        private boolean hasHardpointA;
        private boolean hasHardpointB;

        private boolean matches(
                MmdMotionPlayer player,
                MmdVmdMotion_BasicClass motion,
                float time,
                int hardpointAIndex,
                int hardpointBIndex
        ) {
            return this.player == player
                    && this.motion == motion
                    && this.timeBits == Float.floatToIntBits(time)
                    && this.hardpointAIndex == hardpointAIndex
                    && this.hardpointBIndex == hardpointBIndex;
        }

        private void capture(
                MmdMotionPlayer player,
                MmdVmdMotion_BasicClass motion,
                float time,
                MmdMatrix[] matrices,
                int hardpointAIndex,
                int hardpointBIndex
        ) {
            this.player = player;
            this.motion = motion;
            this.timeBits = Float.floatToIntBits(time);
            this.hardpointAIndex = hardpointAIndex;
            this.hardpointBIndex = hardpointBIndex;
            // An index that is negative, past the array's end or pointing at a null slot is still
            // stored, but flagged absent so restore leaves that slot alone.
            this.hasHardpointA = isValid(matrices, hardpointAIndex);
            this.hasHardpointB = isValid(matrices, hardpointBIndex);
            if (hasHardpointA) hardpointA.setValue(matrices[hardpointAIndex]);
            if (hasHardpointB) hardpointB.setValue(matrices[hardpointBIndex]);
        }

        private void restore(MmdMatrix[] matrices) {
            // The index is checked again against the array passed now, which may be shorter or
            // hold nulls where the captured one did not.
            if (hasHardpointA && isValid(matrices, hardpointAIndex)) {
                matrices[hardpointAIndex].setValue(hardpointA);
            }
            if (hasHardpointB && isValid(matrices, hardpointBIndex)) {
                matrices[hardpointBIndex].setValue(hardpointB);
            }
        }

        private static boolean isValid(MmdMatrix[] matrices, int index) {
            return index >= 0 && index < matrices.length && matrices[index] != null;
        }
    }
}

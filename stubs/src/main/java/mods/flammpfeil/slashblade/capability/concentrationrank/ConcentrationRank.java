// Stand-in for SlashBlade's ConcentrationRank: 100 rank points a rank, kept since the last hit.
package mods.flammpfeil.slashblade.capability.concentrationrank;

/**
 * getRank and getRankProgress ignore their time argument in this stub, so points never decay,
 * unlike SlashBlade, where the rank depends on the time given; for example, 250 points give rank C
 * (250 / 100 = 2) with progress 0.5.
 */
public class ConcentrationRank implements IConcentrationRank {
    private long rankPoint;
    private long lastUpdate;
    private long lastRankRise;

    public void addRankPoint(long time, long points) {
        int before = getRank(time).level;
        rankPoint += points;
        lastUpdate = time;
        if (getRank(time).level > before) {
            lastRankRise = time;
        }
    }

    @Override
    public ConcentrationRanks getRank(long time) {
        return ConcentrationRanks.values()[(int) Math.min(ConcentrationRanks.values().length - 1, rankPoint / 100)];
    }

    @Override
    public long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public float getRankProgress(long time) {
        return (rankPoint % 100) / 100.0F;
    }

    @Override
    public long getLastRankRise() {
        return lastRankRise;
    }
}

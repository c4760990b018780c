// Stand-in for SlashBlade's IConcentrationRank: the player's combo rank over time.
package mods.flammpfeil.slashblade.capability.concentrationrank;

public interface IConcentrationRank {
    ConcentrationRanks getRank(long time);

    long getLastUpdate();

    float getRankProgress(long time);

    long getLastRankRise();

    enum ConcentrationRanks {
        NONE(0), D(1), C(2), B(3), A(4), S(5), SS(6), SSS(7);

        public final int level;

        ConcentrationRanks(int level) {
            this.level = level;
        }
    }
}

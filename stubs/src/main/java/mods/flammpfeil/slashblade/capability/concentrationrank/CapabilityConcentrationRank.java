// Stand-in for SlashBlade's CapabilityConcentrationRank.
package mods.flammpfeil.slashblade.capability.concentrationrank;

import net.minecraftforge.common.capabilities.Capability;

public class CapabilityConcentrationRank {
    public static final Capability<IConcentrationRank> RANK_POINT = new Capability<>("slashblade:rank_point");
}

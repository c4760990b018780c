// Stand-in for SlashBlade's EntityJudgementCut: the judgement cut's dimension slash.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityJudgementCut extends Entity {
    private int lifetime = 10;
    private int seed;
    private int color = 0x3333FF;

    public EntityJudgementCut(Level level) {
        super(level);
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getSeed() {
        return seed;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

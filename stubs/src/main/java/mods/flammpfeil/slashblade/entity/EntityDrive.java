// Stand-in for SlashBlade's EntityDrive: a flying drive slash.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityDrive extends Entity {
    private float lifetime = 10.0F;
    private float rotationRoll;
    private int color = 0x3333FF;

    public EntityDrive(Level level) {
        super(level);
    }

    public float getLifetime() {
        return lifetime;
    }

    public void setLifetime(float lifetime) {
        this.lifetime = lifetime;
    }

    public float getRotationRoll() {
        return rotationRoll;
    }

    public void setRotationRoll(float rotationRoll) {
        this.rotationRoll = rotationRoll;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

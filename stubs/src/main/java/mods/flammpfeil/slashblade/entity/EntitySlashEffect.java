// Stand-in for SlashBlade's EntitySlashEffect: one slash of a combo.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntitySlashEffect extends Entity {
    private int color = 0x3333FF;

    public EntitySlashEffect(Level level) {
        super(level);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

// Stand-in for Minecraft 1.20.1's LivingEntity: the main-hand item and the swing time.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public int f_20913_;
    private ItemStack mainHand = ItemStack.f_41583_;

    protected LivingEntity(Level level) {
        super(level);
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHand = stack;
    }
}

package cn.renralia.a_belated_gift.client.compat;

import java.awt.Color;

import moffy.ticex.item.modifiable.ModifiableSlashBladeItem;
import moffy.ticex.lib.context.TicEXContexts;

import net.minecraft.util.FastColor;
import net.minecraft.world.item.ItemStack;

/**
 * Touches TicEX classes only; loaded exclusively when TicEX is present.
 */
final class TicexBridge {
    /**
     * Not instantiable; only static helpers that touch TicEX types.
     */
    private TicexBridge() {}

    static boolean isTicexBlade(ItemStack stack) {
        return stack.m_41720_() instanceof ModifiableSlashBladeItem;
    }

    static boolean hasFaceSprite() {
        return TicEXContexts.SB_FACE_SPRITE.get() != null;
    }

    /** Applies the color override from TicEX's render context; alpha is preserved. */
    static int applyColorOverride(int argb) {
        // A null override means TicEX set no color for this render, so the input passes through
        // unchanged.
        Color color = TicEXContexts.SB_COLOR_OVERRIDE.get();
        if (color == null) {
            return argb;
        }
        // Only the input's alpha survives; red, green and blue all come from the override.
        int alpha = FastColor.ARGB32.m_13655_(argb);
        return FastColor.ARGB32.m_13660_(alpha, color.getRed(), color.getGreen(), color.getBlue());
    }
}

package cn.renralia.a_belated_gift.client.compat;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Integration points with the optional TicEX addon. All TicEX-class references are confined to
 * {@link TicexBridge}; this entry point is safe to call when the mod is absent.
 */
public final class TicexCompat {
    /**
     * Read once at class load. While false, TicexBridge is never touched, so its TicEX imports are
     * never resolved.
     */
    private static final boolean LOADED = ModList.get().isLoaded("ticex");

    private TicexCompat() {}

    /**
     * True when the stack's item is a TicEX ModifiableSlashBladeItem.
     */
    public static boolean isTicexBlade(ItemStack stack) {
        // LOADED is tested first so that TicexBridge, and with it TicEX classes, is only loaded
        // when the mod is present.
        return LOADED && !stack.m_41619_() && TicexBridge.isTicexBlade(stack);
    }

    /**
     * True while TicEX has a face sprite set in its render context.
     */
    public static boolean requiresFaceTessellation() {
        return LOADED && TicexBridge.hasFaceSprite();
    }

    /** Applies the per-SwordType color override from TicEX's shared context, if any. */
    public static int applyColorOverride(int argb) {
        // Without TicEX the color is returned unchanged.
        return LOADED ? TicexBridge.applyColorOverride(argb) : argb;
    }
}

// Stand-in for TicEX's TicEXContexts: the face sprite (named by its location) and the colour
// override set while a Tinkers blade renders.
package moffy.ticex.lib.context;

import java.awt.Color;

import net.minecraft.resources.ResourceLocation;

public class TicEXContexts {
    public static final ContextStack<ResourceLocation> SB_FACE_SPRITE = new ContextStack<>();
    public static final ContextStack<Color> SB_COLOR_OVERRIDE = new ContextStack<>();
}

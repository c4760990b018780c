// Stand-in for TicEX's ModifiableSlashBladeItem: a Tinkers-built SlashBlade.
package moffy.ticex.item.modifiable;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

public class ModifiableSlashBladeItem extends ItemSlashBlade {
}

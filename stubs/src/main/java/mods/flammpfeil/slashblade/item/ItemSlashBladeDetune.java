// Stand-in for SlashBlade's ItemSlashBladeDetune: a plain (unnamed) blade item.
package mods.flammpfeil.slashblade.item;

public class ItemSlashBladeDetune extends ItemSlashBlade {
}

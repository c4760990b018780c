// Stand-in for Minecraft 1.20.1's TitleScreen.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}

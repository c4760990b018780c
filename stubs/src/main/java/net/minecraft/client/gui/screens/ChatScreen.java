// Stand-in for Minecraft 1.20.1's ChatScreen.
package net.minecraft.client.gui.screens;

public class ChatScreen extends Screen {
}

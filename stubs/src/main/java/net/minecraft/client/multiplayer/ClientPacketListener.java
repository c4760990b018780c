// Stand-in for Minecraft 1.20.1's ClientPacketListener: present while connected to a world.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}

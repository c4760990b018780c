// Stand-in for Minecraft 1.20.1's ProfilerFiller: handed to reload listeners; it profiles nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}

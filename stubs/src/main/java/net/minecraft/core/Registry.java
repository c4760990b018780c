// Stand-in for Minecraft 1.20.1's Registry: values by id, iterable.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    Set<ResourceLocation> m_6566_();

    T m_7745_(ResourceLocation id);
}

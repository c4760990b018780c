// Stand-in for Forge's ModList: the ids of the mods the host loaded.
package net.minecraftforge.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());
    private final Set<String> mods;

    private ModList(Set<String> mods) {
        this.mods = mods;
    }

    public static ModList of(Set<String> mods) {
        instance = new ModList(Set.copyOf(mods));
        return instance;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}

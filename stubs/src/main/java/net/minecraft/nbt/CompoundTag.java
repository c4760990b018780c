// Stand-in for Minecraft 1.20.1's CompoundTag: string and compound entries by key.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public String m_128461_(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    public void m_128359_(String key, String value) {
        tags.put(key, value);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public void m_128365_(String key, CompoundTag value) {
        tags.put(key, value);
    }
}

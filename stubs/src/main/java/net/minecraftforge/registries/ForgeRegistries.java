// Stand-in for Forge's ForgeRegistries: the item registry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>() {
        private final Map<ResourceLocation, Item> items = new LinkedHashMap<>();

        @Override
        public Collection<Item> getValues() {
            return items.values();
        }

        @Override
        public void register(ResourceLocation key, Item value) {
            items.put(key, value);
        }
    };
}

/*
 * Resolves the model and texture locations used to draw a SlashBlade stack from its bladeState
 * tag. Non-detune stacks first look up a render definition by the tag's translationKey. These
 * definitions sit in a shared concurrent map that prime fills ahead of time and resolveDefinition
 * fills lazily from the client blade registry. Detune stacks and failed lookups fall back to the
 * tag's ModelName or TextureName strings, then to the SlashBlade defaults. clear empties the map
 * so later calls go back to the registry.
 */
package cn.renralia.a_belated_gift.client.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBladeDetune;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class BladeDefinitionRenderCache {

    /**
     * Keyed by translation key and holds only successful lookups, so a key whose definition is
     * missing is looked up in the registry again on every call.
     */
    private static final Map<String, ResolvedDefinition> DEFINITIONS = new ConcurrentHashMap<>();

    private BladeDefinitionRenderCache() {
    }

    public static ResourceLocation resolveModel(ItemStack stack) {
        CompoundTag state = stack.m_41737_("bladeState");
        if (state == null) return DefaultResources.resourceDefaultModel;
        // Detune items skip the definition and use only the names stored in their own tag.
        if (!(stack.m_41720_() instanceof ItemSlashBladeDetune)) {
            ResolvedDefinition definition = resolveDefinition(state.m_128461_("translationKey"));
            // A definition whose model is null still falls through to the tag's ModelName, then to
            // the default.
            if (definition != null && definition.model() != null) {
                return definition.model();
            }
        }
        return parseOrDefault(state.m_128461_("ModelName"), DefaultResources.resourceDefaultModel);
    }

    public static ResourceLocation resolveTexture(ItemStack stack) {
        CompoundTag state = stack.m_41737_("bladeState");
        if (state == null) return DefaultResources.resourceDefaultTexture;
        if (!(stack.m_41720_() instanceof ItemSlashBladeDetune)) {
            ResolvedDefinition definition = resolveDefinition(state.m_128461_("translationKey"));
            if (definition != null && definition.texture() != null) {
                return definition.texture();
            }
        }
        return parseOrDefault(state.m_128461_("TextureName"), DefaultResources.resourceDefaultTexture);
    }

    public static void prime(SlashBladeDefinition definition) {
        if (definition == null) return;
        String translationKey = definition.getTranslationKey();
        if (translationKey == null || translationKey.isBlank()) return;
        // put overwrites any entry resolveDefinition cached earlier, so primed values replace
        // lazily resolved ones.
        DEFINITIONS.put(
                translationKey,
                new ResolvedDefinition(
                        definition.getRenderDefinition().getModelName(),
                        definition.getRenderDefinition().getTextureName()
                )
        );
    }

    public static void clear() {
        DEFINITIONS.clear();
    }

    private static ResolvedDefinition resolveDefinition(String translationKey) {
        if (translationKey == null || translationKey.isBlank()) return null;

        ResolvedDefinition cached = DEFINITIONS.get(translationKey);
        if (cached != null) return cached;

        ResourceLocation definitionId = toDefinitionId(translationKey);
        if (definitionId == null) return null;

        try {
            SlashBladeDefinition definition = BladeModelManager.getClientSlashBladeRegistry().m_7745_(definitionId);
            if (definition == null) return null;

            ResolvedDefinition resolved = new ResolvedDefinition(
                    definition.getRenderDefinition().getModelName(),
                    definition.getRenderDefinition().getTextureName()
            );
            // putIfAbsent makes racing threads return the same instance: whichever one stored
            // first is kept and returned to both.
            ResolvedDefinition previous = DEFINITIONS.putIfAbsent(translationKey, resolved);
            return previous != null ? previous : resolved;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Turns item.mymod.blade into mymod:blade by splitting at the first dot after the prefix, so
     * item.a.b.c gives a:b.c. The strings item., item..x and item.mod. all give null.
     */
    private static ResourceLocation toDefinitionId(String translationKey) {
        String prefix = "item.";
        if (!translationKey.startsWith(prefix) || translationKey.length() <= prefix.length()) return null;

        String raw = translationKey.substring(prefix.length());
        int split = raw.indexOf('.');
        if (split <= 0 || split >= raw.length() - 1) return null;

        return ResourceLocation.m_135820_(raw.substring(0, split) + ":" + raw.substring(split + 1));
    }

    private static ResourceLocation parseOrDefault(String value, ResourceLocation fallback) {
        if (value == null || value.isBlank()) return fallback;
        // A null parse result, as for a malformed string, also falls back.
        ResourceLocation parsed = ResourceLocation.m_135820_(value);
        return parsed != null ? parsed : fallback;
    }

    private record ResolvedDefinition(ResourceLocation model, ResourceLocation texture) {
    }
}

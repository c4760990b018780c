package cn.renralia.a_belated_gift.api.client;

import java.util.Collection;
import java.util.List;

import mods.flammpfeil.slashblade.entity.EntitySlashEffect;

/**
 * Selects a slash effect model and texture for one entity instance.
 *
 * <p>Returning {@code null} allows lower-priority providers and then the default definition
 * to make the final decision.</p>
 */
@FunctionalInterface
public interface SlashEffectRenderProvider {
    /**
     * Resolves the render definition for the given effect.
     */
    SlashEffectRenderDefinition resolve(EntitySlashEffect effect);

    /**
     * Returns definitions that the provider may request during warm-up.
     *
     * <p>The default implementation returns no definitions.</p>
     */
    default Collection<SlashEffectRenderDefinition> warmupDefinitions() {
        // Only definitions listed here are preloaded. Anything a provider returns only from
        // resolve is not part of the warm-up pass.
        return List.of();
    }
}

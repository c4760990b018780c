/*
 * Keeps client-side slash effect render providers keyed by id and answers which model and texture
 * each slash effect entity uses, plus which definitions to preload. The synchronized register and
 * unregister edit the insertion-ordered map and then publish a newly sorted immutable snapshot;
 * resolve and warmupDefinitions read only that volatile snapshot and take no lock. Each
 * registration also asks ClientModelWarmup for a new pass. Provider exceptions are caught per
 * provider and logged once per id until that provider succeeds or is registered again.
 */
package cn.renralia.a_belated_gift.api.client;

import cn.renralia.a_belated_gift.A_belated_gift;
import cn.renralia.a_belated_gift.client.ClientModelWarmup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import mods.flammpfeil.slashblade.entity.EntitySlashEffect;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of client-side slash effect render providers.
 *
 * <p>Providers are evaluated from highest priority to lowest priority; a provider returning
 * {@code null} leaves the decision to the next provider. Ties are ordered by id so rendering
 * remains deterministic.</p>
 */
public final class SlashEffectRenderRegistry {
    /**
     * Registrations, touched only inside synchronized methods; a second put with the same id
     * replaces the entry.
     */
    private static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();
    /**
     * Ids whose failure has already been logged; a concurrent set because resolve adds and removes
     * ids without holding the registry lock.
     */
    private static final Set<ResourceLocation> REPORTED_FAILURES = ConcurrentHashMap.newKeySet();
    /**
     * Replaced wholesale by rebuildEntries, so readers always iterate one consistent sorted list.
     */
    private static volatile List<Entry> orderedEntries = List.of();

    private SlashEffectRenderRegistry() {
    }

    /**
     * Registers a provider with default priority.
     */
    public static void register(ResourceLocation id, SlashEffectRenderProvider provider) {
        register(id, 0, provider);
    }

    /**
     * Registers or replaces a provider by stable id.
     */
    public static synchronized void register(ResourceLocation id, int priority, SlashEffectRenderProvider provider) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(provider, "provider");
        ENTRIES.put(id, new Entry(id, priority, provider));
        // Clearing the mark means a replacement provider that throws is logged rather than staying
        // silent under its predecessor's mark.
        REPORTED_FAILURES.remove(id);
        rebuildEntries();
        // Requests a pass so this provider's warmupDefinitions get loaded; unregister makes no
        // such request.
        ClientModelWarmup.requestWarmup();
    }

    /**
     * Registers a simple predicate-to-definition provider.
     */
    public static void register(
        ResourceLocation id,
        int priority,
        Predicate<EntitySlashEffect> selector,
        SlashEffectRenderDefinition definition
    ) {
        Objects.requireNonNull(selector, "selector");
        Objects.requireNonNull(definition, "definition");
        register(id, priority, new SlashEffectRenderProvider() {
            @Override
            public SlashEffectRenderDefinition resolve(EntitySlashEffect effect) {
                // A non-matching effect yields null so lower-priority providers get a turn;
                // warm-up still lists the definition whether or not any effect matches.
                return selector.test(effect) ? definition : null;
            }

            @Override
            public Collection<SlashEffectRenderDefinition> warmupDefinitions() {
                return List.of(definition);
            }
        });
    }

    /**
     * Registers a simple provider that changes only the slash-effect texture.
     */
    public static void registerTexture(
        ResourceLocation id,
        int priority,
        Predicate<EntitySlashEffect> selector,
        ResourceLocation texture
    ) {
        register(id, priority, selector, SlashEffectRenderDefinition.withTexture(texture));
    }

    /**
     * Removes a provider by id.
     */
    public static synchronized boolean unregister(ResourceLocation id) {
        Objects.requireNonNull(id, "id");
        REPORTED_FAILURES.remove(id);
        boolean removed = ENTRIES.remove(id) != null;
        if (removed) {
            rebuildEntries();
        }
        return removed;
    }

    /**
     * Resolves the current slash effect. Failed providers are skipped and reported once until they
     * resolve successfully again.
     */
    public static SlashEffectRenderDefinition resolve(EntitySlashEffect effect) {
        Objects.requireNonNull(effect, "effect");
        for (Entry entry : orderedEntries) {
            try {
                SlashEffectRenderDefinition definition = entry.provider().resolve(effect);
                if (definition == null) {
                    continue;
                }
                REPORTED_FAILURES.remove(entry.id());
                return definition;
            } catch (RuntimeException | LinkageError exception) {
                // The broken provider is skipped for this call and the loop goes on. Example: a
                // provider that throws three times logs once; after it returns a non-null result
                // its mark is cleared, and the next throw logs again.
                reportFailure(entry.id(), exception);
            }
        }
        return SlashEffectRenderDefinition.DEFAULT;
    }

    /**
     * Builds the current warm-up definition set.
     */
    public static Collection<SlashEffectRenderDefinition> warmupDefinitions() {
        // Record equality on model and texture drops duplicates supplied by several providers
        // while keeping first-seen priority order.
        LinkedHashSet<SlashEffectRenderDefinition> definitions = new LinkedHashSet<>();
        for (Entry entry : orderedEntries) {
            try {
                Collection<SlashEffectRenderDefinition> provided = entry.provider().warmupDefinitions();
                if (provided == null) {
                    continue;
                }
                for (SlashEffectRenderDefinition definition : provided) {
                    if (definition != null) {
                        definitions.add(definition);
                    }
                }
            } catch (RuntimeException | LinkageError exception) {
                reportFailure(entry.id(), exception);
            }
        }
        return List.copyOf(definitions);
    }

    private static void rebuildEntries() {
        List<Entry> entries = new ArrayList<>(ENTRIES.values());
        // Priority descending, then id text ascending: a:x at 5, a:y at 10 and b:z at 10 sort as
        // a:y, b:z, a:x.
        entries.sort(Comparator.comparingInt(Entry::priority)
            .reversed()
            .thenComparing(entry -> entry.id().toString()));
        orderedEntries = List.copyOf(entries);
    }

    private static void reportFailure(ResourceLocation id, Throwable exception) {
        if (REPORTED_FAILURES.add(id)) {
            A_belated_gift.LOGGER.warn("Slash effect render provider {} failed", id, exception);
        }
    }

    private record Entry(ResourceLocation id, int priority, SlashEffectRenderProvider provider) {
    }
}

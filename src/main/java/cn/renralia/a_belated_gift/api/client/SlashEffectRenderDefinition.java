/*
 * Pairs a slash effect model with its texture; the compact constructor rejects a null part,
 * DEFAULT is SlashBlade's standard slash mesh and texture, and withTexture replaces only the
 * texture.
 */
package cn.renralia.a_belated_gift.api.client;

import java.util.Objects;

import mods.flammpfeil.slashblade.SlashBlade;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable client-side description of one slash effect render model.
 *
 * @param model model resource
 * @param texture texture resource
 */
public record SlashEffectRenderDefinition(ResourceLocation model, ResourceLocation texture) {
    public static final ResourceLocation DEFAULT_MODEL =
        SlashBlade.prefix("model/util/slash.obj");
    public static final ResourceLocation DEFAULT_TEXTURE =
        SlashBlade.prefix("model/util/slash.png");
    public static final SlashEffectRenderDefinition DEFAULT =
        new SlashEffectRenderDefinition(DEFAULT_MODEL, DEFAULT_TEXTURE);

    public SlashEffectRenderDefinition {
        Objects.requireNonNull(model, "model");
        Objects.requireNonNull(texture, "texture");
    }

    /**
     * Keeps DEFAULT_MODEL, so a texture-only override still uses the standard slash mesh; a null
     * texture throws from the constructor.
     */
    public static SlashEffectRenderDefinition withTexture(ResourceLocation texture) {
        return new SlashEffectRenderDefinition(DEFAULT_MODEL, texture);
    }
}

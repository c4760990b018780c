/*
 * renderEventAware routes each model part through the SlashBlade render override event, whose
 * fields replace the incoming model, target, texture, buffers and render type. During a shader
 * pack's shadow pass it may draw a flat shadow proxy. Otherwise it draws the colour pass and an
 * optional glint pass, trying StaticMeshBufferCache before tessellating.
 * renderPairedLayerEventAware pairs a base part with its _luminous twin. Both public draw paths
 * end by resetting the shared Face and BladeRenderState overrides.
 */
package cn.renralia.a_belated_gift.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;
import java.util.function.Function;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.ItemStack;

/**
 * Renders SlashBlade model parts through baked static meshes where available,
 * falling back to normal tessellation otherwise.
 */
public final class BladeRenderOptimizer {

    private static final ResourceLocation SHADOW_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    /**
     * Static fields initialise in textual order, so SHADOW_TEXTURE must stay above this line and
     * the next, whose factory reads it.
     */
    private static final RenderType LEGACY_SHADOW_RENDER_TYPE = RenderType.m_110458_(SHADOW_TEXTURE);
    private static final RenderType TRIANGLE_SHADOW_RENDER_TYPE = ShadowRenderTypeFactory.create();

    private BladeRenderOptimizer() {
    }

    /**
     * Returned to the caller of renderPairedLayerEventAware. NOT_HANDLED means nothing was drawn.
     * KEEP_LUMINOUS means a luminous mesh exists that was not drawn here. SUPPRESS_LUMINOUS means
     * the luminous mesh was already drawn or is absent.
     */
    public enum PairedLayerResult {
        NOT_HANDLED,
        KEEP_LUMINOUS,
        SUPPRESS_LUMINOUS
    }

    public static PairedLayerResult renderPairedLayerEventAware(
            ItemStack stack,
            WavefrontObject model,
            String target,
            ResourceLocation texture,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            Color color
    ) {
        if (!isSingleLayerTarget(target)) return PairedLayerResult.NOT_HANDLED;

        // Example: for sheath with only sheath_luminous baked, hasBase is false, so the luminous
        // mesh is drawn below with the emissive shader and effects off, and SUPPRESS_LUMINOUS is
        // returned.
        boolean hasBase = hasMesh(model, target);
        String luminousTarget = target + "_luminous";
        boolean hasLuminous = hasMesh(model, luminousTarget);
        if (!hasBase && !hasLuminous) return PairedLayerResult.NOT_HANDLED;

        if (hasBase) {
            renderEventAware(stack, model, target, texture, poseStack, buffers, packedLight,
                    BladeRenderState::getSlashBladeBlend, true, color,
                    StaticMeshBufferCache.ShaderKind.ITEM_ENTITY_TRANSLUCENT_CULL, true);
            // Only the base is drawn here even when a luminous mesh exists.
            return hasLuminous ? PairedLayerResult.KEEP_LUMINOUS : PairedLayerResult.SUPPRESS_LUMINOUS;
        }

        renderEventAware(stack, model, luminousTarget, texture, poseStack, buffers, packedLight,
                BladeRenderState::getSlashBladeBlendLuminous, false, color,
                StaticMeshBufferCache.ShaderKind.ENTITY_TRANSLUCENT_EMISSIVE, true);
        return PairedLayerResult.SUPPRESS_LUMINOUS;
    }

    public static void renderEventAware(
            ItemStack stack,
            WavefrontObject model,
            String target,
            ResourceLocation texture,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            Function<ResourceLocation, RenderType> renderTypeFactory,
            boolean enableEffect,
            Color color,
            StaticMeshBufferCache.ShaderKind shaderKind,
            boolean renderShadowProxy
    ) {
        RenderOverrideEvent event = RenderOverrideEvent.onRenderOverride(
                stack, model, target, texture, poseStack, buffers, packedLight,
                renderTypeFactory, enableEffect
        );
        try {
            // Returning inside try still runs the reset in finally.
            if (event.isCanceled()) return;

            ResourceLocation resolvedTexture = event.getTexture();
            RenderType renderType = event.getGetRenderType().apply(resolvedTexture);
            int argb = FastColor.ARGB32.m_13660_(
                    color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
            // Looked up from the event's model and target, which may differ from the arguments
            // passed in.
            BakedModel.BakedMesh mesh = getSingleMesh(event.getModel(), event.getTarget());

            if (ShaderPackHelper.isRenderingShadowPass()) {
                // In the shadow pass only the proxy is drawn, and only when the caller asks for it
                // or the part is a luminous mesh with no base. A part without a baked mesh casts
                // nothing, and the colour and glint passes are skipped either way.
                boolean shouldRenderShadow = renderShadowProxy
                        || isLuminousOnly(event.getModel(), event.getTarget());
                if (shouldRenderShadow && mesh != null) {
                    RenderType shadowType = mesh.usesTriangleShadowGeometry()
                            ? TRIANGLE_SHADOW_RENDER_TYPE
                            : LEGACY_SHADOW_RENDER_TYPE;
                    VertexConsumer consumer = event.getBuffer().m_6299_(shadowType);
                    // The packed colour is opaque white, regardless of the tint.
                    mesh.renderShadowProxy(
                            consumer,
                            event.getPoseStack(),
                            event.getPackedLightIn(),
                            0xFFFFFFFF
                    );
                }
                return;
            }

            // Tints with alpha below 255, and stacks where m_41619_ holds, never use the static
            // buffer. A false result from the cache also falls back to tessellating just this
            // target.
            boolean stableBladeGeometry = !stack.m_41619_() && color.getAlpha() == 255;
            boolean rendered = stableBladeGeometry
                    && mesh != null
                    && StaticMeshBufferCache.render(
                    mesh,
                    renderType,
                    shaderKind,
                    resolvedTexture,
                    event.getPoseStack(),
                    event.getPackedLightIn(),
                    argb
            );
            if (!rendered) {
                VertexConsumer consumer = event.getBuffer().m_6299_(renderType);
                event.getModel().tessellateOnly(
                        consumer,
                        event.getPoseStack(),
                        event.getPackedLightIn(),
                        argb,
                        new String[]{event.getTarget()}
                );
            }

            // Enchantment glint pass, using the static buffer when possible.
            if (stack.m_41790_() && event.isEnableEffect()) {
                // Targets named item_ use the item glint type and texture; all others use the
                // blade glint.
                boolean itemGlint = event.getTarget().startsWith("item_");
                RenderType glintType = itemGlint
                        ? BladeRenderState.SLASHBLADE_ITEM_GLINT
                        : BladeRenderState.SLASHBLADE_GLINT;
                ResourceLocation glintTexture = itemGlint
                        ? ItemRenderer.f_273833_
                        : ItemRenderer.f_273897_;
                // Same static-buffer-then-tessellate fallback as the colour pass, keyed by the
                // glint shader kind and reusing the same packed colour.
                boolean glintRendered = stableBladeGeometry
                        && mesh != null
                        && StaticMeshBufferCache.render(
                        mesh,
                        glintType,
                        StaticMeshBufferCache.ShaderKind.GLINT_TRANSLUCENT,
                        glintTexture,
                        event.getPoseStack(),
                        event.getPackedLightIn(),
                        argb
                );
                if (!glintRendered) {
                    VertexConsumer consumer = event.getBuffer().m_6299_(glintType);
                    event.getModel().tessellateOnly(
                            consumer,
                            event.getPoseStack(),
                            event.getPackedLightIn(),
                            argb,
                            new String[]{event.getTarget()}
                    );
                }
            }
        } finally {
            // Runs after every outcome, including cancellation, the shadow-pass return and
            // exceptions.
            resetTransientState();
        }
    }

    /**
     * Skips the override event, the shadow-pass handling and the static buffer cache. It draws the
     * baked mesh straight into the consumer, its reduced effect form when effectLod is set, or
     * else tessellates the target.
     */
    public static void renderDirect(
            WavefrontObject model,
            String target,
            ResourceLocation texture,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int color,
            Function<ResourceLocation, RenderType> renderTypeFactory,
            boolean effectLod
    ) {
        try {
            RenderType renderType = renderTypeFactory.apply(texture);
            VertexConsumer consumer = buffers.m_6299_(renderType);
            BakedModel.BakedMesh mesh = getSingleMesh(model, target);
            if (mesh == null) {
                model.tessellateOnly(consumer, poseStack, packedLight, color, new String[]{target});
            } else if (effectLod) {
                mesh.renderEffectLod(consumer, poseStack, packedLight, color);
            } else {
                mesh.render(consumer, poseStack, packedLight, color);
            }
        } finally {
            resetTransientState();
        }
    }

    /**
     * Example: sheath_luminous qualifies when its mesh exists and sheath has none; any other
     * target name gives false.
     */
    private static boolean isLuminousOnly(WavefrontObject model, String target) {
        if (!target.equals("blade_luminous")
                && !target.equals("blade_damaged_luminous")
                && !target.equals("sheath_luminous")) {
            return false;
        }
        if (getSingleMesh(model, target) == null) return false;
        // Strips the nine-character _luminous suffix, so blade_damaged_luminous checks
        // blade_damaged.
        String baseTarget = target.substring(0, target.length() - "_luminous".length());
        return getSingleMesh(model, baseTarget) == null;
    }

    private static BakedModel.BakedMesh getSingleMesh(WavefrontObject model, String target) {
        // Only models implementing BakedModelAccess carry baked data; any other model, or one
        // whose baked model is null, yields null and forces tessellation.
        if (model instanceof BakedModelAccess access) {
            BakedModel bakedModel = access.abg$getBakedModel();
            return bakedModel == null ? null : bakedModel.getSingleMesh(target);
        }
        return null;
    }

    private static boolean hasMesh(WavefrontObject model, String target) {
        if (model instanceof BakedModelAccess access) {
            BakedModel bakedModel = access.abg$getBakedModel();
            return bakedModel != null && bakedModel.hasMesh(target);
        }
        return false;
    }

    private static boolean isSingleLayerTarget(String target) {
        return target.equals("blade")
                || target.equals("blade_damaged")
                || target.equals("blade_fragment")
                || target.equals("sheath");
    }

    /**
     * Face and BladeRenderState hold this state statically. Clearing the alpha override, UV
     * operator and colour here keeps values set while drawing one part from leaking into the next.
     */
    public static void resetTransientState() {
        Face.resetAlphaOverride();
        Face.resetUvOperator();
        BladeRenderState.resetCol();
    }

    /**
     * Extending RenderStateShard gives create access to the inherited shard constants it passes to
     * the state builder.
     */
    private static final class ShadowRenderTypeFactory extends RenderStateShard {
        private ShadowRenderTypeFactory() {
            super("a_belated_gift_shadow_proxy_factory", () -> {}, () -> {});
        }

        private static RenderType create() {
            // The type draws TRIANGLES with the white shadow texture, matching the geometry of
            // meshes whose usesTriangleShadowGeometry holds.
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173114_)
                    .m_173290_(new RenderStateShard.TextureStateShard(SHADOW_TEXTURE, false, false))
                    .m_110685_(f_110134_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110677_(f_110154_)
                    .m_110687_(f_110114_)
                    .m_110691_(true);
            return RenderType.m_173215_(
                    "a_belated_gift_shadow_proxy",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.TRIANGLES,
                    256,
                    true,
                    false,
                    state
            );
        }
    }
}

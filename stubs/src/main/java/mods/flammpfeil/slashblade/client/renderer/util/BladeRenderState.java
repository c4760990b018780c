// Stand-in for SlashBlade's BladeRenderState: its blend render types, the colour of the next part,
// and renderOverrided*, which post RenderOverrideEvent, tessellate the target and add the glint.
package mods.flammpfeil.slashblade.client.renderer.util;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * In this stub all five blend types differ only by name and texture, with the same shader,
 * transparency, lightmap and overlay settings. In the public class, the luminous and
 * reverse-luminous types have their own blending and the depth-write type writes depth.
 */
public class BladeRenderState extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private static Color col = Color.white;
    public static final RenderType SLASHBLADE_GLINT = glint("slashblade_glint", ItemRenderer.f_273897_);
    public static final RenderType SLASHBLADE_ITEM_GLINT = glint("slashblade_item_glint", ItemRenderer.f_273833_);

    public BladeRenderState(String name, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    public static void setCol(int argb) {
        col = new Color(argb, true);
    }

    public static void resetCol() {
        col = Color.white;
    }

    public static void renderOverrided(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
                                       PoseStack poseStack, MultiBufferSource buffers, int light) {
        renderOverrided(stack, model, target, texture, poseStack, buffers, light,
                BladeRenderState::getSlashBladeBlend, true);
    }

    public static void renderOverridedLuminous(ItemStack stack, WavefrontObject model, String target,
                                               ResourceLocation texture, PoseStack poseStack,
                                               MultiBufferSource buffers, int light) {
        renderOverrided(stack, model, target, texture, poseStack, buffers, light,
                BladeRenderState::getSlashBladeBlendLuminous, false);
    }

    public static void renderOverridedColorWrite(ItemStack stack, WavefrontObject model, String target,
                                                 ResourceLocation texture, PoseStack poseStack,
                                                 MultiBufferSource buffers, int light) {
        renderOverrided(stack, model, target, texture, poseStack, buffers, light,
                BladeRenderState::getSlashBladeBlendColorWrite, true);
    }

    public static void renderOverrided(ItemStack stack, WavefrontObject model, String target, ResourceLocation texture,
                                       PoseStack poseStack, MultiBufferSource buffers, int light,
                                       Function<ResourceLocation, RenderType> getRenderType, boolean enableEffect) {
        RenderOverrideEvent event = RenderOverrideEvent.onRenderOverride(stack, model, target, texture, poseStack,
                buffers, light, getRenderType, enableEffect);
        if (!event.isCanceled()) {
            VertexConsumer consumer = buffers.m_6299_(event.getGetRenderType().apply(event.getTexture()));
            event.getModel().tessellateOnly(consumer, poseStack, light, col.getRGB(), event.getTarget());
            if (stack.m_41790_() && event.isEnableEffect()) {
                consumer = buffers.m_6299_(event.getTarget().startsWith("item_") ? SLASHBLADE_ITEM_GLINT : SLASHBLADE_GLINT);
                event.getModel().tessellateOnly(consumer, poseStack, light, col.getRGB(), event.getTarget());
            }
        }
        Face.resetAlphaOverride();
        Face.resetUvOperator();
        resetCol();
    }

    public static RenderType getSlashBladeBlend(ResourceLocation texture) {
        return blend("slashblade_blend", texture);
    }

    public static RenderType getSlashBladeBlendColorWrite(ResourceLocation texture) {
        return blend("slashblade_blend_color_write", texture);
    }

    public static RenderType getSlashBladeBlendLuminous(ResourceLocation texture) {
        return blend("slashblade_blend_luminous", texture);
    }

    public static RenderType getSlashBladeBlendLuminousDepthWrite(ResourceLocation texture) {
        return blend("slashblade_blend_luminous_depth_write", texture);
    }

    public static RenderType getSlashBladeBlendReverseLuminous(ResourceLocation texture) {
        return blend("slashblade_blend_reverse_luminous", texture);
    }

    private static RenderType blend(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "|" + texture, key -> RenderType.m_173215_(name,
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.TRIANGLES, 256, true, false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new ShaderStateShard(() -> new ShaderInstance("slashblade_blend")))
                        .m_173290_(new TextureStateShard(texture, false, true))
                        .m_110685_(new TransparencyStateShard(name))
                        .m_110671_(f_110152_).m_110677_(f_110154_).m_110691_(false)));
    }

    private static RenderType glint(String name, ResourceLocation texture) {
        return RenderType.m_173215_(name, DefaultVertexFormat.f_85817_, VertexFormat.Mode.TRIANGLES, 256, false,
                false, RenderType.CompositeState.m_110628_()
                        .m_173292_(new ShaderStateShard(() -> new ShaderInstance("rendertype_glint_translucent")))
                        .m_173290_(new TextureStateShard(texture, true, false)).m_110691_(false));
    }
}

// Stand-in for SlashBlade's RenderOverrideEvent: posted on the game bus before a model part is
// drawn; listeners may cancel it.
package mods.flammpfeil.slashblade.event.client;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

public class RenderOverrideEvent extends Event {
    private final WavefrontObject model;
    private final String target;
    private final ResourceLocation texture;
    private final PoseStack poseStack;
    private final MultiBufferSource buffer;
    private final int packedLightIn;
    private final Function<ResourceLocation, RenderType> getRenderType;
    private final boolean enableEffect;

    public RenderOverrideEvent(WavefrontObject model, String target, ResourceLocation texture,
                               PoseStack poseStack, MultiBufferSource buffer, int packedLightIn,
                               Function<ResourceLocation, RenderType> getRenderType, boolean enableEffect) {
        this.model = model;
        this.target = target;
        this.texture = texture;
        this.poseStack = poseStack;
        this.buffer = buffer;
        this.packedLightIn = packedLightIn;
        this.getRenderType = getRenderType;
        this.enableEffect = enableEffect;
    }

    public static RenderOverrideEvent onRenderOverride(ItemStack stack, WavefrontObject model, String target,
                                                       ResourceLocation texture, PoseStack poseStack,
                                                       MultiBufferSource buffer, int packedLightIn,
                                                       Function<ResourceLocation, RenderType> getRenderType,
                                                       boolean enableEffect) {
        RenderOverrideEvent event = new RenderOverrideEvent(model, target, texture, poseStack, buffer,
                packedLightIn, getRenderType, enableEffect);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    public WavefrontObject getModel() {
        return model;
    }

    public String getTarget() {
        return target;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getBuffer() {
        return buffer;
    }

    public int getPackedLightIn() {
        return packedLightIn;
    }

    public Function<ResourceLocation, RenderType> getGetRenderType() {
        return getRenderType;
    }

    public boolean isEnableEffect() {
        return enableEffect;
    }
}

package cn.renralia.a_belated_gift.client.render;

import net.minecraft.client.resources.model.BakedModel;

/**
 * Access to a wrapped baked model.
 */
public interface BakedModelAccess {
    BakedModel abg$getBakedModel();
}

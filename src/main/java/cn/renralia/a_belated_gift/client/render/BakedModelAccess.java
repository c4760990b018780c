package cn.renralia.a_belated_gift.client.render;

/**
 * Access to a wrapped baked model.
 */
public interface BakedModelAccess {
    /**
     * Implementations return the model they wrap.
     */
    BakedModel abg$getBakedModel();
}

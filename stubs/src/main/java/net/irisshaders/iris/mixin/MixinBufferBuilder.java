// Stand-in for Oculus's BufferBuilder mixin: every BufferBuilder is an IrisExtendedBufferBuilder.
package net.irisshaders.iris.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.irisshaders.iris.vertices.IrisExtendedBufferBuilder;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(BufferBuilder.class)
public abstract class MixinBufferBuilder implements IrisExtendedBufferBuilder {
}

// Host stand-in for ModLauncher's Mixin bootstrap: names the host's Mixin service.
package host;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class HostMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "a_belated_gift host";
    }

    @Override
    public String getServiceClassName() {
        return HostMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}

// Host stand-in for Forge's ModLauncher: a -javaagent that applies the mixin configs named in its
// argument (comma-separated) with the real Mixin library, before any target class loads.
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The Mixin side is fixed to CLIENT here, while under Forge it follows the dist being launched;
 * any class whose path starts with a SKIPPED prefix, such as java/ or host/, is never offered to
 * Mixin.
 */
public final class HostAgent {
    private static final Pattern SKIPPED = Pattern.compile(
            "(java|javax|jdk|sun|com/sun|org/spongepowered|org/objectweb/asm|host)/");

    private HostAgent() {
    }

    public static void premain(String configs, Instrumentation instrumentation) {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : configs.split(",")) {
            Mixins.addConfiguration(config);
        }
        HostMixinService.enterDefaultPhase();
        IMixinTransformer transformer = HostMixinService.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String path, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (path == null || SKIPPED.matcher(path).lookingAt()) {
                    return null;
                }
                String name = path.replace('/', '.');
                try {
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable failure) {
                    // The JVM ignores a transformer's exception and loads the class unchanged.
                    failure.printStackTrace();
                    return null;
                } finally {
                    HostMixinService.LOADED.add(name);
                }
            }
        });
    }
}

package cn.renralia.a_belated_gift;

import cn.renralia.a_belated_gift.client.ClientModelWarmup;

import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Entry point for the addon mod.
 *
 * <p>This class is intentionally small: its only responsibility is avoiding Dist-only client code
 * being loaded on a dedicated server.</p>
 */
@Mod(A_belated_gift.MODID)
public final class A_belated_gift {
    /** Mod id used by Forge metadata and asset resolution. */
    public static final String MODID = "a_belated_gift";

    /** Shared logger for the addon. */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registers client-only preloading without referencing client classes on the server path.
     */
    public A_belated_gift() {
        // The nested supplier keeps ClientModelWarmup out of the server path, because only the
        // inner lambda names that class and it runs only on the client. A dedicated server never
        // loads it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientModelWarmup.register(FMLJavaModLoadingContext.get().getModEventBus()));
    }
}

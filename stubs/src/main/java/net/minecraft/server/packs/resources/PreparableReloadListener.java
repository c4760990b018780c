// Stand-in for Minecraft 1.20.1's PreparableReloadListener: prepares off-thread, waits at the
// barrier, then applies on the client thread.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

@FunctionalInterface
public interface PreparableReloadListener {
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager,
                                    ProfilerFiller prepareProfiler, ProfilerFiller applyProfiler,
                                    Executor prepareExecutor, Executor applyExecutor);

    @FunctionalInterface
    interface PreparationBarrier {
        <T> CompletableFuture<T> m_6769_(T value);
    }
}

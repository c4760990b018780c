/*
 * Preloads SlashBlade models, textures and render types on the client, and repeats that work when
 * resources reload, a provider registers, the title screen first opens, or the client blade
 * registry's fingerprint changes. Callers only set a pending flag; the work runs at the end of a
 * later client tick through warmResources, and a thrown exception backs off and retries.
 * requestWarmup and onResourceReloadStarted route their field writes through runOnClient. Reload
 * start clears retry and fingerprint state, while reset also clears the title-screen flag and the
 * blade render cache.
 */
package cn.renralia.a_belated_gift.client;

import cn.renralia.a_belated_gift.A_belated_gift;
import cn.renralia.a_belated_gift.api.client.SlashEffectRenderDefinition;
import cn.renralia.a_belated_gift.api.client.SlashEffectRenderRegistry;
import cn.renralia.a_belated_gift.client.render.BladeDefinitionRenderCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.init.DefaultResources;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-only model and texture warm-up coordinator.
 *
 * <p>Requests from other threads are submitted with {@link Minecraft#execute(Runnable)} instead of
 * updating these fields directly.</p>
 */
public final class ClientModelWarmup {
    // 普通刀光模型与贴图。
    private static final ResourceLocation SLASH_EFFECT_MODEL =
        SlashBlade.prefix("model/util/slash.obj");
    private static final ResourceLocation SLASH_EFFECT_TEXTURE =
        SlashBlade.prefix("model/util/slash.png");

    // 次元斩模型与贴图。
    private static final ResourceLocation JUDGEMENT_CUT_MODEL =
        SlashBlade.prefix("model/util/slashdim.obj");
    private static final ResourceLocation JUDGEMENT_CUT_TEXTURE =
        SlashBlade.prefix("model/util/slashdim.png");

    /**
     * Drive has only a model here; no drive texture is added to the warm-up set.
     */
    private static final ResourceLocation DRIVE_MODEL =
        SlashBlade.prefix("model/util/drive.obj");

    // 幻影剑模型与贴图。
    private static final ResourceLocation SUMMONED_SWORD_MODEL =
        SlashBlade.prefix("model/util/ss.obj");
    private static final ResourceLocation SUMMONED_SWORD_TEXTURE =
        SlashBlade.prefix("model/util/ss.png");

    // 防止重复注册事件监听。
    private static boolean registered;

    // 标题界面只触发一次预热。
    private static boolean titleScreenWarmupDone;

    // 是否有待执行的预热。
    private static boolean pendingWarmup;

    // 自动重试使用“每次间隔递增”的简单退避，连续失败 3 次后放弃。
    private static int retryTicks;
    private static int retryCount;

    // 命名刀指纹扫描被限制为每秒一次，降低检测命名刀变更的运行开销。
    private static int fingerprintCountdown;
    /**
     * Integer.MIN_VALUE means no fingerprint yet, so the first one computed in a world differs and
     * requests a pass unless the hash itself equals Integer.MIN_VALUE.
     */
    private static int lastNamedBladeFingerprint = Integer.MIN_VALUE;

    private ClientModelWarmup() {
    }

    /**
     * Registers the client setup and resource reload hooks on the mod event bus and the title-screen
     * and tick hooks on the Forge event bus.
     */
    public static void register(IEventBus modEventBus) {
        // Without this guard a second call would add all four listeners again and every event
        // would be handled twice.
        if (registered) {
            return;
        }
        registered = true;
        modEventBus.addListener(ClientModelWarmup::onClientSetup);
        modEventBus.addListener(ClientModelWarmup::onRegisterReloadListeners);
        MinecraftForge.EVENT_BUS.addListener(ClientModelWarmup::onScreenOpening);
        MinecraftForge.EVENT_BUS.addListener(ClientModelWarmup::onClientTick);
    }

    /**
     * Clears retry and fingerprint state when a resource reload starts.
     */
    public static void onResourceReloadStarted() {
        // Zeroing retryCount gives the next pass a full set of retries; onResourceReloaded later
        // sets pendingWarmup again, so a request cleared here is not lost.
        runOnClient(() -> {
            pendingWarmup = false;
            retryTicks = 0;
            retryCount = 0;
            fingerprintCountdown = 0;
            lastNamedBladeFingerprint = Integer.MIN_VALUE;
        });
    }

    /**
     * Requests a warm-up after resources have been reloaded.
     */
    public static void onResourceReloaded() {
        requestWarmup();
    }

    /**
     * Clears all client warm-up state and the blade definition render cache.
     */
    public static void reset() {
        // Writes the fields directly rather than through runOnClient; clearing
        // titleScreenWarmupDone lets the next title screen trigger a pass again.
        pendingWarmup = false;
        retryTicks = 0;
        retryCount = 0;
        fingerprintCountdown = 0;
        titleScreenWarmupDone = false;
        lastNamedBladeFingerprint = Integer.MIN_VALUE;
        BladeDefinitionRenderCache.clear();
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the request until after the parallel setup work.
        event.enqueueWork(ClientModelWarmup::requestWarmup);
    }

    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // The reset runs on the prepare executor before the chain waits on barrier::m_6769_, and
        // the request runs on the apply executor afterwards, so state is cleared as the reload
        // starts and a new pass is queued once it has applied. The listener loads nothing itself.
        PreparableReloadListener listener = (barrier, manager, prepareProfiler, applyProfiler,
                                             prepareExecutor, applyExecutor) ->
                CompletableFuture.runAsync(ClientModelWarmup::onResourceReloadStarted, prepareExecutor)
                        .thenCompose(barrier::m_6769_)
                        .thenRunAsync(ClientModelWarmup::onResourceReloaded, applyExecutor);
        event.registerReloadListener(listener);
    }

    private static void onScreenOpening(ScreenEvent.Opening event) {
        // Only the first TitleScreen opening counts; later returns to the title screen do nothing
        // until reset clears the flag.
        if (titleScreenWarmupDone || !(event.getScreen() instanceof TitleScreen)) {
            return;
        }
        titleScreenWarmupDone = true;
        requestWarmup();
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ignoring the START phase keeps this to one pass per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (pendingWarmup) {
            // The pending pass needs no world, so it also runs on the title screen; retryTicks
            // counts down by one per tick before the next attempt.
            if (retryTicks > 0) {
                retryTicks--;
            } else {
                performWarmup();
            }
        }

        // 进入世界后每 20 tick 计算一次命名刀注册表指纹，发生变化时重新预热。
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.m_91403_() == null) {
            return;
        }
        if (fingerprintCountdown > 0) {
            fingerprintCountdown--;
            return;
        }
        // After a computation the next 20 ticks only decrement, so the registry is hashed on every
        // 21st tick while in a world.
        fingerprintCountdown = 20;
        Integer fingerprint = computeNamedBladeFingerprint();
        // A null fingerprint leaves the stored value unchanged, so the check simply repeats after
        // the countdown.
        if (fingerprint != null && fingerprint != lastNamedBladeFingerprint) {
            lastNamedBladeFingerprint = fingerprint;
            requestWarmup();
        }
    }

    /**
     * Requests a new warm-up pass.
     */
    public static void requestWarmup() {
        runOnClient(() -> {
            // Zeroing retryTicks makes the next tick end run the pass even during a backoff, while
            // retryCount is kept, so earlier failures still count toward the stop limit.
            pendingWarmup = true;
            retryTicks = 0;
        });
    }

    private static void runOnClient(Runnable action) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            action.run();
            return;
        }
        // When m_18695_ returns true the action runs inline, otherwise it is queued with execute;
        // with no Minecraft instance it runs directly.
        if (minecraft.m_18695_()) {
            action.run();
        } else {
            minecraft.execute(action);
        }
    }

    private static void performWarmup() {
        try {
            WarmupStats stats = warmResources();
            pendingWarmup = false;
            retryCount = 0;

            A_belated_gift.LOGGER.debug(
                    "SlashBlade warm-up completed: {} models, {} textures, {} definitions",
                    stats.models(),
                    stats.textures(),
                    stats.definitions()
            );
        } catch (RuntimeException exception) {
            // Backoff example: the first failure waits 20 ticks, the second 40, the third 60, and
            // the fourth clears pendingWarmup and logs. retryCount is not zeroed on stopping, so a
            // later request gets a single attempt until a success, reload start or reset zeroes
            // it.
            retryCount++;
            if (retryCount <= 3) {
                retryTicks = retryCount * 20;
            } else {
                pendingWarmup = false;
                A_belated_gift.LOGGER.warn("SlashBlade warm-up stopped after repeated failures", exception);
            }
        }
    }

    private static WarmupStats warmResources() {
        Minecraft minecraft = Minecraft.m_91087_();
        TextureManager textureManager = minecraft.m_91097_();
        BladeModelManager modelManager = BladeModelManager.getInstance();
        // Insertion-ordered sets drop resources shared by several sources, so each is loaded and
        // counted at most once.
        Set<ResourceLocation> models = new LinkedHashSet<>();
        Set<ResourceLocation> textures = new LinkedHashSet<>();

        models.add(DefaultResources.resourceDefaultModel);
        models.add(DefaultResources.resourceDurabilityModel);
        models.add(SLASH_EFFECT_MODEL);
        models.add(JUDGEMENT_CUT_MODEL);
        models.add(DRIVE_MODEL);
        models.add(SUMMONED_SWORD_MODEL);

        textures.add(DefaultResources.resourceDefaultTexture);
        textures.add(DefaultResources.resourceDurabilityTexture);
        textures.add(SLASH_EFFECT_TEXTURE);
        textures.add(JUDGEMENT_CUT_TEXTURE);
        textures.add(SUMMONED_SWORD_TEXTURE);

        // Provider definitions arrive in registry priority order and already deduplicated.
        for (SlashEffectRenderDefinition definition : SlashEffectRenderRegistry.warmupDefinitions()) {
            models.add(definition.model());
            textures.add(definition.texture());
        }

        // 收集所有已注册的 ItemSlashBlade 物品的模型与贴图。
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (!(item instanceof ItemSlashBlade)) {
                continue;
            }
            // Each blade item is resolved through a new default ItemStack; null results are
            // skipped by the warming loops below.
            ItemStack stack = new ItemStack(item);
            models.add(BladeDefinitionRenderCache.resolveModel(stack));
            textures.add(BladeDefinitionRenderCache.resolveTexture(stack));
        }

        // Returns a count of definitions, not resources; the sets are filled as a side effect.
        int definitions = collectNamedBladeResources(models, textures);

        int warmedModels = 0;
        for (ResourceLocation model : models) {
            // Counts only models whose load threw no runtime exception, so stats.models can be
            // below the set size.
            if (model != null && warmModel(modelManager, model)) {
                warmedModels++;
            }
        }

        int warmedTextures = 0;
        for (ResourceLocation texture : textures) {
            if (texture != null && warmTexture(textureManager, texture)) {
                warmedTextures++;
            }
        }

        // 为每张贴图预先创建基础与发光渲染类型。
        for (ResourceLocation texture : textures) {
            if (texture != null) {
                warmBaseRenderTypes(texture);
            }
        }

        // 为默认贴图预先创建其余常用渲染类型。
        BladeRenderState.getSlashBladeBlendColorWrite(DefaultResources.resourceDefaultTexture);
        BladeRenderState.getSlashBladeBlendLuminousDepthWrite(DefaultResources.resourceDefaultTexture);
        BladeRenderState.getSlashBladeBlendReverseLuminous(DefaultResources.resourceDefaultTexture);
        // 内置刀光与次元斩贴图的额外渲染类型。
        BladeRenderState.getSlashBladeBlendColorWrite(SLASH_EFFECT_TEXTURE);
        BladeRenderState.getSlashBladeBlendColorWrite(JUDGEMENT_CUT_TEXTURE);
        BladeRenderState.getSlashBladeBlendReverseLuminous(JUDGEMENT_CUT_TEXTURE);

        return new WarmupStats(warmedModels, warmedTextures, definitions);
    }

    /**
     * Adds custom blade resources and primes their render descriptors.
     *
     * @return the number of collected definitions, or 0 if the client registry is unavailable
     */
    private static int collectNamedBladeResources(Set<ResourceLocation> models, Set<ResourceLocation> textures) {
        // If iteration throws part-way, 0 is returned but resources already added stay in the sets
        // and are still warmed.
        int count = 0;
        try {
            Registry<SlashBladeDefinition> registry = BladeModelManager.getClientSlashBladeRegistry();
            for (SlashBladeDefinition definition : registry) {
                if (definition == null) {
                    continue;
                }
                BladeDefinitionRenderCache.prime(definition);
                models.add(definition.getRenderDefinition().getModelName());
                textures.add(definition.getRenderDefinition().getTextureName());
                count++;
            }
            return count;
        } catch (RuntimeException ignored) {
            // 当前生命周期可能尚未拥有客户端注册表，继续预热默认资源即可。
            return 0;
        }
    }

    /**
     * Hashes the ids, translation keys, models and textures of the client blade registry. Returns
     * {@code null} if the registry is unavailable.
     */
    private static Integer computeNamedBladeFingerprint() {
        try {
            Registry<SlashBladeDefinition> registry = BladeModelManager.getClientSlashBladeRegistry();
            // Sorting by text makes the hash independent of registry iteration order.
            List<ResourceLocation> keys = new ArrayList<>(registry.m_6566_());
            keys.sort(Comparator.comparing(ResourceLocation::toString));

            // Uses the 31-multiplier scheme of List.hashCode; an empty registry yields 1, and a
            // key with a null definition adds only its own hash.
            int hash = 1;
            for (ResourceLocation key : keys) {
                SlashBladeDefinition definition = registry.m_7745_(key);
                hash = 31 * hash + key.hashCode();
                if (definition != null) {
                    hash = 31 * hash + definition.getTranslationKey().hashCode();
                    hash = 31 * hash + definition.getRenderDefinition().getModelName().hashCode();
                    hash = 31 * hash + definition.getRenderDefinition().getTextureName().hashCode();
                }
            }
            return hash;
        } catch (RuntimeException ignored) {
            // 客户端注册表尚不可用。
            return null;
        }
    }

    private static boolean warmModel(BladeModelManager modelManager, ResourceLocation model) {
        try {
            // Only the loading side effect is wanted; the returned model is discarded.
            modelManager.getModel(model);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static boolean warmTexture(TextureManager textureManager, ResourceLocation texture) {
        try {
            // Any RuntimeException counts as one failed texture instead of aborting the whole
            // pass.
            textureManager.m_118506_(texture);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Base and luminous blend types for one texture; warmResources adds the other variants only
     * for the default, slash and judgement cut textures.
     */
    private static void warmBaseRenderTypes(ResourceLocation texture) {
        BladeRenderState.getSlashBladeBlend(texture);
        BladeRenderState.getSlashBladeBlendLuminous(texture);
    }

    private record WarmupStats(int models, int textures, int definitions) {
    }
}

// Host stand-in for Forge's loader and the game's client loop: loads the mods found by their
// META-INF/mods.toml as Forge does (the @Mod class constructed with its own event bus, the
// @Mod.EventBusSubscriber classes subscribed, read from class bytes so no mixin class is loaded),
// loads resources, runs client setup, then ticks, enters a world, renders frames and logs out.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import moffy.ticex.item.modifiable.ModifiableSlashBladeItem;
import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.client.renderer.SlashBladeTEISR;
import mods.flammpfeil.slashblade.client.renderer.entity.BladeItemEntityRenderer;
import mods.flammpfeil.slashblade.client.renderer.entity.DriveRenderer;
import mods.flammpfeil.slashblade.client.renderer.entity.JudgementCutRenderer;
import mods.flammpfeil.slashblade.client.renderer.entity.SlashEffectRenderer;
import mods.flammpfeil.slashblade.client.renderer.layers.LayerMainBlade;
import mods.flammpfeil.slashblade.entity.EntityDrive;
import mods.flammpfeil.slashblade.entity.EntityJudgementCut;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.item.ItemSlashBladeDetune;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class GameHost {
    /**
     * This one light value goes to every render call here, where Minecraft reads the light at each
     * entity's position.
     */
    public static final int FULL_BRIGHT = 0xF000F0;
    private static final String MOD = Type.getDescriptor(net.minecraftforge.fml.common.Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(net.minecraftforge.fml.common.Mod.EventBusSubscriber.class);
    private static final ProfilerFiller PROFILER = new ProfilerFiller() {
    };

    public final Minecraft minecraft;
    public final Item blade = new ItemSlashBlade();
    public final Item detunedBlade = new ItemSlashBladeDetune();
    public final Item ticexBlade = new ModifiableSlashBladeItem();
    public final LayerMainBlade<LocalPlayer> layer = new LayerMainBlade<>();
    public final FrameBuffers buffers = new FrameBuffers();
    public final List<Entity> entities = new ArrayList<>();
    private final SlashBladeTEISR teisr = new SlashBladeTEISR();
    private final List<IEventBus> modBuses = new ArrayList<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final Assets assets;
    private ClientLevel level;

    /** What the host loads: an assets folder (or null) and the optional mods, with a shader pack. */
    public record Options(Path assets, boolean oculus, boolean ticex, boolean shaderPack) {
    }

    private GameHost(Options options) {
        RenderSystem.initRenderThread();
        assets = new Assets(options.assets());
        minecraft = new Minecraft(assets);
    }

    public static GameHost start(Options options) throws IOException, ReflectiveOperationException {
        GameHost host = new GameHost(options);
        List<String[]> mods = findMods();
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "forge", SlashBlade.MODID));
        if (options.oculus()) {
            ids.add("oculus");
            Oculus.INSTANCE.shaderPackInUse = options.shaderPack();
        }
        if (options.ticex()) {
            ids.add("ticex");
            ForgeRegistries.ITEMS.register(new ResourceLocation("ticex", "modifiable_slashblade"), host.ticexBlade);
        }
        mods.forEach(mod -> ids.add(mod[0]));
        ModList.of(ids);
        ForgeRegistries.ITEMS.register(SlashBlade.prefix("slashblade"), host.blade);
        ForgeRegistries.ITEMS.register(SlashBlade.prefix("slashblade_wood"), host.detunedBlade);

        IEventBus slashBladeBus = new EventBus();
        new SlashBlade(slashBladeBus);
        host.modBuses.add(slashBladeBus);
        for (String[] mod : mods) {
            IEventBus modBus = new EventBus();
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            Class.forName(mod[1]).getConstructor().newInstance();
            FMLJavaModLoadingContext.set(null);
            host.modBuses.add(modBus);
            for (int i = 2; i < mod.length; i++) {
                // Every client subscriber goes on the game bus here, whatever its bus attribute;
                // Forge puts those marked for the mod bus on that mod's own event bus instead.
                MinecraftForge.EVENT_BUS.register(Class.forName(mod[i]));
            }
        }
        host.postToMods(new RegisterClientReloadListenersEvent(host.reloadListeners));
        host.reloadResources();
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        host.postToMods(setup);
        setup.runEnqueuedWork();
        return host;
    }

    /** Each mod as {mod id, @Mod class, client event-bus subscribers...}, found by its mods.toml. */
    private static List<String[]> findMods() throws IOException {
        List<String[]> mods = new ArrayList<>();
        Pattern modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
        for (URL toml : java.util.Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"))) {
            Matcher matcher;
            try (InputStream in = toml.openStream()) {
                matcher = modId.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Only the first modId in each mods.toml is used here, while Forge loads every mod
            // entry a file lists.
            if (!matcher.find()) {
                continue;
            }
            List<String> found = new ArrayList<>(List.of(matcher.group(1), ""));
            for (byte[] bytes : classesBeside(toml)) {
                ClassNode node = new ClassNode();
                new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    String name = node.name.replace('/', '.');
                    if (annotation.desc.equals(MOD) && matcher.group(1).equals(annotation.values.get(1))) {
                        found.set(1, name);
                    } else if (annotation.desc.equals(SUBSCRIBER) && subscribesOnClient(annotation)) {
                        found.add(name);
                    }
                }
            }
            mods.add(found.toArray(String[]::new));
        }
        return mods;
    }

    private static boolean subscribesOnClient(AnnotationNode annotation) {
        List<Object> values = annotation.values == null ? List.of() : annotation.values;
        int index = values.indexOf("value");
        if (index < 0) {
            return true;
        }
        Object dists = values.get(index + 1);
        List<?> list = dists instanceof List<?> many ? many : List.of(dists);
        return list.stream().anyMatch(dist -> ((String[]) dist)[1].equals("CLIENT"));
    }

    private static List<byte[]> classesBeside(URL toml) throws IOException {
        List<byte[]> classes = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            classes.add(in.readAllBytes());
                        }
                    }
                }
            }
            return classes;
        }
        try (Stream<Path> files = Files.walk(Path.of(toml.toURI()).getParent().getParent())) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                classes.add(Files.readAllBytes(file));
            }
        } catch (URISyntaxException invalid) {
            throw new IOException(invalid);
        }
        return classes;
    }

    private void postToMods(Event event) {
        modBuses.forEach(bus -> bus.post(event));
    }

    /**
     * Runs every client reload listener: preparation on a worker thread; once all of them are
     * prepared, the barrier opens on the client thread, where they apply.
     */
    public void reloadResources() {
        // Preparation runs on one fresh worker thread per reload, where Minecraft uses its shared
        // multi-threaded background executor.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        CompletableFuture<Void> allPrepared = new CompletableFuture<>();
        AtomicInteger preparing = new AtomicInteger(reloadListeners.size());
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> m_6769_(T value) {
                if (preparing.decrementAndGet() == 0) {
                    minecraft.tell(() -> allPrepared.complete(null));
                }
                return allPrepared.thenApply(ignored -> value);
            }
        };
        try {
            CompletableFuture<?> all = CompletableFuture.allOf(reloadListeners.stream()
                    .map(listener -> listener.m_5540_(barrier, assets, PROFILER, PROFILER, worker, minecraft))
                    .toArray(CompletableFuture[]::new));
            while (!all.isDone()) {
                minecraft.m_18699_();
                Thread.onSpinWait();
            }
            all.join();
        } finally {
            worker.shutdown();
        }
    }

    public void openScreen(Screen screen) {
        minecraft.m_91152_(screen);
    }

    /** One client tick: START, the tasks other threads submitted, the world, END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // Queued tasks run inside the tick, between the START and END events; Minecraft runs them
        // in its frame loop before it ticks.
        minecraft.m_18699_();
        if (level != null) {
            level.setGameTime(level.m_46467_() + 1);
            minecraft.f_91074_.m_8119_();
            entities.forEach(Entity::m_8119_);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Enters a world: the level, the connection and the player; the screen closes. */
    public LocalPlayer joinWorld() {
        level = new ClientLevel();
        minecraft.f_91073_ = level;
        minecraft.setConnection(new ClientPacketListener());
        minecraft.f_91074_ = new LocalPlayer(level);
        minecraft.m_91152_(null);
        return minecraft.f_91074_;
    }

    public <E extends Entity> E spawn(E entity) {
        entities.add(entity);
        return entity;
    }

    public ClientLevel level() {
        return level;
    }

    /** Renders a frame (a shadow pass first while a shader pack is on) and returns its draws. */
    public List<DrawLog.Draw> renderFrame(float partialTicks) {
        DrawLog.drain();
        if (Oculus.INSTANCE.shaderPackInUse) {
            Oculus.INSTANCE.renderingShadowPass = true;
            renderEntities(partialTicks);
            Oculus.INSTANCE.renderingShadowPass = false;
        }
        renderEntities(partialTicks);
        // Only these two level stages and a single overlay Post are posted; Forge posts many more
        // stages in each frame and one Post per overlay.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(new GuiGraphics()));
        RenderSystem.replayQueue();
        return DrawLog.drain();
    }

    /** Renders the player's blade layer and the entities, then draws the last batch. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderEntities(float partialTicks) {
        LocalPlayer player = minecraft.f_91074_;
        if (player != null) {
            CapturedRenderingState.INSTANCE.setCurrentEntity(player.m_19879_());
            layer.render(new PoseStack(), buffers, FULL_BRIGHT, player, 0, 0, partialTicks,
                    player.f_19797_ + partialTicks, 0, 0);
        }
        for (Entity entity : entities) {
            PoseStack poseStack = new PoseStack();
            if (player != null) {
                // Poses are placed relative to the player's current position, not to the camera
                // with positions interpolated by partialTicks as Minecraft's entity dispatcher
                // does.
                poseStack.m_252880_((float) (entity.m_20185_() - player.m_20185_()),
                        (float) (entity.m_20186_() - player.m_20186_()), (float) (entity.m_20189_() - player.m_20189_()));
            }
            // The yaw passed is the current one, where Minecraft passes the rotation interpolated
            // by partialTicks.
            CapturedRenderingState.INSTANCE.setCurrentEntity(entity.m_19879_());
            ((EntityRenderer) rendererFor(entity)).render(entity, entity.m_146908_(), partialTicks, poseStack, buffers,
                    FULL_BRIGHT);
        }
        buffers.endBatch();
    }

    private static EntityRenderer<?> rendererFor(Entity entity) {
        if (entity instanceof EntityDrive) {
            return DRIVE;
        } else if (entity instanceof EntityJudgementCut) {
            return JUDGEMENT_CUT;
        } else if (entity instanceof EntitySlashEffect) {
            return SLASH_EFFECT;
        } else if (entity instanceof ItemEntity) {
            return ITEM;
        }
        throw new IllegalArgumentException("No renderer for " + entity);
    }

    private static final DriveRenderer<EntityDrive> DRIVE = new DriveRenderer<>();
    private static final JudgementCutRenderer<EntityJudgementCut> JUDGEMENT_CUT = new JudgementCutRenderer<>();
    private static final SlashEffectRenderer<EntitySlashEffect> SLASH_EFFECT = new SlashEffectRenderer<>();
    private static final BladeItemEntityRenderer ITEM = new BladeItemEntityRenderer();

    /** Renders a blade item as SlashBlade's item renderer does in that display context. */
    public List<DrawLog.Draw> renderItem(ItemStack stack, ItemDisplayContext context) {
        DrawLog.drain();
        teisr.renderBlade(stack, context, new PoseStack(), buffers, FULL_BRIGHT, OverlayTexture.f_118083_);
        buffers.endBatch();
        return DrawLog.drain();
    }

    /** Leaves the world. */
    public void logout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        entities.clear();
        level = null;
        minecraft.f_91073_ = null;
        minecraft.f_91074_ = null;
        minecraft.setConnection(null);
    }
}

// Stand-in for Minecraft 1.20.1's Minecraft client: the client thread and its task queue, the
// screen, the world and player, the window, textures and resources.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft implements Executor {
    private static Minecraft instance;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window(427, 240);
    private final TextureManager textureManager;
    private final ResourceManager resourceManager;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    private ClientPacketListener connection;

    public Minecraft(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        this.textureManager = new TextureManager(resourceManager);
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public static boolean m_91404_() {
        return true;
    }

    public boolean m_18695_() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void execute(Runnable task) {
        if (m_18695_()) {
            task.run();
        } else {
            tell(task);
        }
    }

    /** Queues the task for the client thread, even from that thread. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks other threads have submitted. */
    public void m_18699_() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    /**
     * Unlike Minecraft, cancelling Opening or setting its new screen changes nothing here, and a
     * null screen with no world stays null instead of becoming the title screen.
     */
    public void m_91152_(Screen screen) {
        if (screen != null) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(screen));
        }
        f_91080_ = screen;
    }

    /**
     * Always the player here; Minecraft returns its camera entity, which can differ.
     */
    public Entity m_91288_() {
        return f_91074_;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public Window m_91268_() {
        return window;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }
}

package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's Minecraft (no registry serves Minecraft): the client singleton with its
 * player, level, camera entity, resources, sounds, frame time and main-thread task queue.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** cameraEntity */
    public Entity f_91075_;
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    private ResourceManager resourceManager;
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private float frameTime;
    private long gameTime;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getFrameTime: the partial tick of the frame being drawn */
    public float m_91296_() {
        return frameTime;
    }

    public void setFrameTime(float frameTime) {
        this.frameTime = frameTime;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** tell: runs the task on the main thread at the next tick */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: queued tasks, then every entity of the level. */
    public void tick() {
        gameTime++;
        while (!tasks.isEmpty()) tasks.poll().run();
        if (f_91073_ != null) {
            for (Entity entity : f_91073_.entities()) entity.tick();
        }
    }
}

package standin.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;

import org.joml.Matrix4f;

/**
 * The stand-in client: starts a singleplayer session the way Forge and Minecraft do, with the mods
 * on the class path and the resource pack folders given, then reads chat lines. A line starting with
 * / runs as a client command; "F5" switches first and third person. After each line the game runs 20
 * ticks, each followed by one frame, and the last frame is printed.
 */
public class StandInClient {
    public static final float PARTIAL_TICK = 0.5F;
    private static ModLoader modLoader;
    private static StandInClient current;
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    public static final Map<String, PlayerRenderer> PLAYER_RENDERERS = new LinkedHashMap<>();
    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();

    public final ServerLevel serverLevel = new ServerLevel();
    public final ServerPlayer serverPlayer;
    public final ClientLevel level = new ClientLevel();
    public final LocalPlayer player;
    private final Minecraft mc = Minecraft.m_91087_();
    private final Camera camera = new Camera();
    private final LevelRenderer levelRenderer = new LevelRenderer(PLAYER_RENDERERS);
    private final List<String> chat = new ArrayList<>();
    private boolean thirdPerson;
    private FrameRecorder lastFrame;

    /** Loads the mods and posts the client events once per JVM, reloads resources over the packs, then joins a new world. */
    public static synchronized StandInClient start(List<Path> packs) throws Exception {
        boolean first = modLoader == null;
        if (first) {
            modLoader = ModLoader.load(StandInClient.class.getClassLoader());
            modLoader.postModEvent(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
        }
        List<Path> allPacks = new ArrayList<>(modLoader.roots());
        allPacks.addAll(packs);
        Minecraft.m_91087_().setResourceManager(new MultiPackResourceManager(allPacks));
        for (PreparableReloadListener listener : RELOAD_LISTENERS) listener.reload(Minecraft.m_91087_().m_91098_());
        if (first) {
            PLAYER_RENDERERS.put("default", new PlayerRenderer(false, Minecraft.m_91087_().f_91063_.f_109055_));
            PLAYER_RENDERERS.put("slim", new PlayerRenderer(true, Minecraft.m_91087_().f_91063_.f_109055_));
            modLoader.postModEvent(new EntityRenderersEvent.AddLayers(PLAYER_RENDERERS));
            MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(COMMANDS));
            MinecraftForge.EVENT_BUS.addListener(StandInClient::onGameEvent);
        }
        current = new StandInClient();
        return current;
    }

    private StandInClient() {
        NetworkRegistry.checkVersions();
        mc.m_91106_().takeHeard();
        mc.f_91073_ = level;
        player = new LocalPlayer(level, false);
        player.setItemInHand(HumanoidArm.RIGHT, new ItemStack(new Item(), 1));
        // Server packets reach the client channel synchronously inside the send call, with no
        // network or network thread in between.
        serverPlayer = new ServerPlayer(serverLevel, new Connection((channel, payload) -> NetworkRegistry.findChannel(channel).receive(payload)));
        serverPlayer.setId(player.m_19879_());
        level.addEntity(player);
        serverLevel.addEntity(serverPlayer);
        mc.f_91074_ = player;
        mc.f_91075_ = player;
    }

    /** Shows each event that a mod posts on the game bus in the chat, with its text values. */
    private static void onGameEvent(Event event) {
        if (current == null) return;
        StringBuilder line = new StringBuilder("[event] " + event.getClass().getSimpleName());
        for (Method method : event.getClass().getDeclaredMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() == String.class && Modifier.isPublic(method.getModifiers())) {
                try {
                    line.append(' ').append(method.getName()).append("=").append(method.invoke(event));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        current.chat.add(line.append(" at tick ").append(Minecraft.m_91087_().getGameTime()).toString());
    }

    /** One typed line, then 20 ticks with a frame after each; returns what the game printed. */
    public String type(String line) {
        // F5 here only flips between first and third person, whereas Minecraft's F5 cycles through
        // first person, third person behind and third person in front.
        if (line.equals("F5")) {
            thirdPerson = !thirdPerson;
            chat.add("camera: " + (thirdPerson ? "third person" : "first person"));
        } else if (line.startsWith("/")) {
            try {
                // Only the client dispatcher sees slash lines, so a command it can't parse becomes
                // an error line instead of going on to the server as in Forge.
                COMMANDS.execute(line.substring(1), new CommandSourceStack(chat::add));
            } catch (CommandSyntaxException e) {
                chat.add("[error] " + e.getMessage());
            }
        } else {
            // Plain chat is only echoed locally under the name Player, whereas the game sends it
            // to the server, which broadcasts it.
            chat.add("<Player> " + line);
        }
        String frame = "";
        for (int i = 0; i < 20; i++) {
            tick();
            frame = frame();
        }
        StringBuilder out = new StringBuilder();
        chat.forEach(message -> out.append(message.startsWith("[event]") ? "" : "[chat] ").append(message).append('\n'));
        chat.clear();
        mc.m_91106_().takeHeard().forEach(sound -> out.append(sound).append('\n'));
        return out.append(frame).toString();
    }

    /** One game tick, client then integrated server. */
    public void tick() {
        // The integrated server only ticks its level's entities, on this thread after the client,
        // whereas the real one ticks its whole world on a thread of its own.
        mc.tick();
        for (Entity entity : serverLevel.entities()) entity.tick();
    }

    /** One rendered frame: the level with the camera on the local player, then, in first person, the hands. */
    public String frame() {
        // Every frame uses a fixed partial tick of 0.5, whereas the game's depends on the time
        // since the last tick.
        mc.setFrameTime(PARTIAL_TICK);
        camera.setup(player, thirdPerson);
        lastFrame = new FrameRecorder();
        levelRenderer.setBuffers(lastFrame);
        // Passes an identity projection and a zero finish time, whereas the game passes its real
        // projection matrix and frame deadline.
        levelRenderer.renderLevel(new PoseStack(), PARTIAL_TICK, 0L, false, camera, mc.f_91063_, new LightTexture(), new Matrix4f());
        String pose = lastFrame.vertexCount("model") > 0 ? pose(renderer(player).m_7200_()) : "";
        mc.f_91063_.renderItemInHand(new PoseStack(), camera, lastFrame, renderer(player));
        return String.format(Locale.ROOT, "frame at tick %d (%s, partial tick %.2f):%n", mc.getGameTime(),
                thirdPerson ? "third person" : "first person", PARTIAL_TICK) + lastFrame.describe() + pose;
    }

    public static PlayerRenderer renderer(AbstractClientPlayer player) {
        return PLAYER_RENDERERS.get(player.getModelName());
    }

    private static String pose(PlayerModel<?> model) {
        StringBuilder out = new StringBuilder();
        Object[] parts = { "head", model.f_102808_, "torso", model.f_102810_, "rightArm", model.f_102811_, "leftArm", model.f_102812_,
                "rightLeg", model.f_102813_, "leftLeg", model.f_102814_, "rightSleeve", model.f_103375_, "leftSleeve", model.f_103374_ };
        for (int i = 0; i < parts.length; i += 2) {
            ModelPart p = (ModelPart) parts[i + 1];
            out.append(String.format(Locale.ROOT, "  part %s pos (%.2f, %.2f, %.2f) rot (%.3f, %.3f, %.3f)%s%n", parts[i],
                    p.f_104200_, p.f_104201_, p.f_104202_, p.f_104203_, p.f_104204_, p.f_104205_, p.f_104207_ ? "" : " hidden"));
        }
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        List<Path> packs = new ArrayList<>();
        for (String arg : args) packs.add(Path.of(arg));
        StandInClient client = start(packs);
        System.out.println("Joined a singleplayer world with packs " + packs + ". Type a chat line, /saedebug ..., or F5.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            System.out.print(client.type(line.trim()));
        }
    }
}

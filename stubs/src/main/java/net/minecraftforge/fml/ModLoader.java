package net.minecraftforge.fml;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Stand-in for Forge's mod loading (no registry serves Forge): finds each META-INF/mods.toml on the
 * class path, reads the annotations of the classes beside it without loading them, constructs each
 * mod's @Mod class with its own mod event bus, registers its client @Mod.EventBusSubscriber classes
 * on the bus each names, then posts common setup and runs the work enqueued there.
 */
public class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private final List<IEventBus> modBuses = new ArrayList<>();
    private final List<Path> roots = new ArrayList<>();

    public static ModLoader load(ClassLoader loader) throws Exception {
        Map<String, Path> mods = new java.util.LinkedHashMap<>();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            String toml;
            try (InputStream in = url.openStream()) {
                toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // A jar URL is cut at "!/" to open the jar as a zip file system, and for a folder the
            // root is two levels above mods.toml.
            Path root = url.getProtocol().equals("jar")
                    ? FileSystems.newFileSystem(Path.of(new URL(url.getPath().substring(0, url.getPath().indexOf("!/"))).toURI())).getPath("/")
                    : Path.of(url.toURI()).getParent().getParent();
            // A regex, not a TOML parser, takes every modId in the file, and an id found twice
            // keeps its first place but the root of the last file.
            Matcher matcher = MOD_ID.matcher(toml);
            while (matcher.find()) mods.put(matcher.group(1), root);
        }
        ModList.set(new ModList(List.copyOf(mods.keySet())));
        ModLoader modLoader = new ModLoader();
        for (Map.Entry<String, Path> mod : mods.entrySet()) modLoader.loadMod(mod.getKey(), mod.getValue(), loader);
        modLoader.roots.addAll(new java.util.LinkedHashSet<>(mods.values()));
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modLoader.postModEvent(setup);
        setup.getEnqueuedWork().forEach(Runnable::run);
        return modLoader;
    }

    private void loadMod(String modId, Path root, ClassLoader loader) throws Exception {
        String modClass = null;
        List<String[]> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (node.visibleAnnotations == null) continue;
                for (AnnotationNode annotation : node.visibleAnnotations) {
                    if (!annotation.desc.equals(MOD) && !annotation.desc.equals(SUBSCRIBER)) continue;
                    // ASM records only the values written in the annotation, so an omitted value
                    // means a client subscriber and an omitted bus means the game bus, as the
                    // annotation's defaults give.
                    String bus = "FORGE";
                    boolean client = true, mine = false;
                    for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
                        Object value = annotation.values.get(i + 1);
                        switch ((String) annotation.values.get(i)) {
                            case "modid" -> mine = modId.equals(value);
                            case "bus" -> bus = ((String[]) value)[1];
                            case "value" -> {
                                if (annotation.desc.equals(MOD)) mine = modId.equals(value);
                                else client = ((List<?>) value).stream().anyMatch(d -> ((String[]) d)[1].equals(Dist.CLIENT.name()));
                            }
                            default -> { }
                        }
                    }
                    if (mine && annotation.desc.equals(MOD)) modClass = node.name.replace('/', '.');
                    if (mine && client && annotation.desc.equals(SUBSCRIBER)) subscribers.add(new String[] { node.name.replace('/', '.'), bus });
                }
            }
        }
        IEventBus modBus = new EventBus();
        modBuses.add(modBus);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        if (modClass != null) Class.forName(modClass, true, loader).getDeclaredConstructor().newInstance();
        for (String[] subscriber : subscribers) {
            (subscriber[1].equals("MOD") ? modBus : MinecraftForge.EVENT_BUS).register(Class.forName(subscriber[0], true, loader));
        }
        FMLJavaModLoadingContext.set(null);
    }

    /** Each mod's jar or folder, which is also the mod's own resource pack. */
    public List<Path> roots() {
        return roots;
    }

    /** Posts an event on every mod's event bus, as Forge does for the mod-bus client events. */
    public void postModEvent(Event event) {
        for (IEventBus bus : modBuses) bus.post(event);
    }
}

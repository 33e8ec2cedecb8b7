package standin.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the mod launcher's Mixin support (Forge is not served here): a Java agent that
 * starts Mixin with the configs named in its argument (comma-separated) and applies them to each
 * host class as it loads. The JVM swallows a transformer's exceptions, so failures are kept here.
 */
public class SAEMixinAgent {
    public static final List<String> FAILURES = Collections.synchronizedList(new ArrayList<>());
    private static IMixinTransformer transformer;

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        for (String config : args.split(",")) Mixins.addConfiguration(config);
        SAEMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        transformer = SAEMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || className.startsWith("org/spongepowered/") || className.startsWith("org/objectweb/")) {
                    return null;
                }
                try {
                    String name = className.replace('/', '.');
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable e) {
                    FAILURES.add(className + ": " + e);
                    System.err.println("Mixin failed on " + className + ": " + e);
                    return null;
                }
            }
        });
    }

    /** Runs Mixin's audit: every target is loaded and checked; failures land in FAILURES. */
    public static void audit() {
        try {
            transformer.audit(MixinEnvironment.getCurrentEnvironment());
        } catch (Throwable e) {
            FAILURES.add("audit: " + e);
        }
    }
}

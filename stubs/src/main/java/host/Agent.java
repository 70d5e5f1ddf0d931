package host;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The host's Java agent: boots Mixin with the host's own service ({@link MixinService}), adds the mixin
 * configs that {@code fabric.mod.json} lists and the stand-in's (its mouse), starts MixinExtras, moves Mixin to its DEFAULT phase and
 * then hands each class the JVM loads (but the JDK's, the libraries' other than SDL's mouse, and the host's own) to the mixin
 * transformer, so mixins are applied as the classes load.
 */
public final class Agent {
    /** Packages never handed to the transformer: the JDK, the libraries and the host itself. */
    private static final List<String> SKIP = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "com/llamalad7/", "org/objectweb/", "com/google/", "org/slf4j/", "io/netty/", "org/lwjgl/", "it/unimi/",
        "org/joml/", "lombok/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/", "host/");
    /** But SDL's mouse, which the stand-in's mouse answers on its window (host.mixin). */
    private static final String MOUSE = "org/lwjgl/sdl/SDLMouse";

    /** Names of the classes the JVM has defined since the agent started (dotted). */
    static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    /** For each class the transformer changed (dotted name): the mixins applied to it. */
    public static final Map<String, Set<String>> applied = new ConcurrentHashMap<>();
    /** Mixin errors, one line each: which mixin, which target, why. */
    public static final List<String> errors = new CopyOnWriteArrayList<>();
    static volatile IMixinTransformer transformer;
    private static volatile boolean started;

    private Agent() {
    }

    public static void premain(String args, Instrumentation inst) {
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // MixinExtras hooks into the active transformer, so it is made first.
        transformer = MixinService.factory().createTransformer();
        for (String config : ModJson.read().mixinConfigs()) Mixins.addConfiguration(config);
        // The stand-in's own: the mouse that SDL's mouse calls on its window reach (host.mixin).
        Mixins.addConfiguration("host.mixins.json");
        Mixins.registerErrorHandlerClass(Errors.class.getName());
        MixinExtrasBootstrap.init();
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new Transformer());
        started = true;
    }

    /** True when the agent ran, so mixins are applied to classes as they load. */
    public static boolean started() {
        return started;
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        // Mixin moves phases only from inside its own package; the loaders call it the same way.
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to phase " + phase, e);
        }
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null) return null;
            String name = className.replace('/', '.');
            for (String prefix : SKIP) if (className.startsWith(prefix) && !className.equals(MOUSE)) return loadedAs(name, null);
            try {
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                if (out == bytes) return loadedAs(name, null);
                applied.put(name, mixinsIn(out));
                return loadedAs(name, out);
            } catch (Throwable t) {
                // The JVM drops what a transformer throws, so the error is kept and printed here.
                errors.add(name + ": " + t);
                System.err.println("[host] mixin transformation of " + name + " failed: " + t);
                for (Throwable c = t.getCause(); c != null; c = c.getCause()) System.err.println("[host]   caused by " + c);
                return loadedAs(name, null);
            }
        }

        /** A class counts as loaded once it has been through here, not while Mixin looks at it. */
        private static byte[] loadedAs(String name, byte[] bytes) {
            loaded.add(name);
            return bytes;
        }
    }

    /** The mixins merged into a transformed class: interfaces it gained and the owners of merged members. */
    private static Set<String> mixinsIn(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        Set<String> mixins = new HashSet<>();
        node.interfaces.forEach(i -> mixins.add(i.replace('/', '.')));
        List<List<AnnotationNode>> annotations = new ArrayList<>();
        node.methods.forEach(m -> annotations.addAll(List.of(nonNull(m.visibleAnnotations), nonNull(m.invisibleAnnotations))));
        node.fields.forEach(f -> annotations.addAll(List.of(nonNull(f.visibleAnnotations), nonNull(f.invisibleAnnotations))));
        for (List<AnnotationNode> list : annotations) {
            for (AnnotationNode a : list) {
                if (a.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;") && a.values != null) {
                    for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals("mixin")) mixins.add((String) a.values.get(i + 1));
                }
            }
        }
        return mixins;
    }

    private static List<AnnotationNode> nonNull(List<AnnotationNode> list) {
        return list == null ? List.of() : list;
    }

    /** Mixin's error handler: keeps each error; Mixin's own choice of action stands. */
    public static final class Errors implements IMixinErrorHandler {
        @Override
        public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
            errors.add(mixin.getClassName() + ": not prepared: " + th.getMessage());
            return action;
        }

        @Override
        public ErrorAction onApplyError(String target, Throwable th, IMixinInfo mixin, ErrorAction action) {
            errors.add(mixin.getClassName() + " -> " + target + ": not applied: " + th.getMessage());
            return action;
        }
    }
}

package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for Fabric Loader (Knot): reads fabric.mod.json from the classpath, bootstraps the real Mixin
 * library with the mod's mixins configs, loads the game, host APIs and mod through a class loader that passes
 * each class through Mixin's transformer, creates the entrypoints and calls the "client" ones.
 * The "modmenu" entrypoints are handed out through getEntrypoints, where the Mod Menu stand-in asks for them.
 */
public final class FabricLoaderImpl implements FabricLoader {
    /** Classes of the game, the host APIs, the mod and the host programs: loaded and transformed per launch. */
    private static final String[] GAME_PACKAGES = {
        "net.minecraft.", "net.fabricmc.fabric.", "me.shedaniel.", "com.terraformersmc.", "com.daldebex.", "balchecker."
    };
    private static IMixinTransformer transformer;
    private static FabricLoaderImpl current;

    private final Path gameDir;
    private final ClassLoader gameClassLoader = new GameClassLoader(FabricLoaderImpl.class.getClassLoader());
    private final Map<String, List<Object>> entrypoints = new LinkedHashMap<>();

    private FabricLoaderImpl(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoaderImpl current() {
        return current;
    }

    /** Starts the game in that game dir: a fresh class loader, the mod's entrypoints created, "client" called. */
    public static synchronized FabricLoaderImpl launch(Path gameDir) throws Exception {
        JsonObject mod;
        try (InputStream in = FabricLoaderImpl.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IOException("fabric.mod.json not on the classpath");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (transformer == null) transformer = bootstrapMixin(mod);
        FabricLoaderImpl loader = new FabricLoaderImpl(gameDir);
        current = loader;
        for (Map.Entry<String, JsonElement> entry : mod.getAsJsonObject("entrypoints").entrySet()) {
            List<Object> instances = loader.entrypoints.computeIfAbsent(entry.getKey(), k -> new ArrayList<>());
            for (JsonElement className : entry.getValue().getAsJsonArray()) {
                instances.add(Class.forName(className.getAsString(), true, loader.gameClassLoader)
                    .getDeclaredConstructor().newInstance());
            }
        }
        for (ClientModInitializer initializer : loader.getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        return loader;
    }

    /** Once per JVM: Mixin's own transformer is made once, after every mixins config is registered. */
    private static IMixinTransformer bootstrapMixin(JsonObject mod) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        return ((MixinServiceStub) MixinService.getService()).createTransformer();
    }

    public ClassLoader getGameClassLoader() {
        return gameClassLoader;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object instance : entrypoints.getOrDefault(key, List.of())) result.add(type.cast(instance));
        return result;
    }

    static byte[] readClass(ClassLoader loader, String name) throws ClassNotFoundException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** Child-first for the game's packages, each class passed through Mixin; everything else from the parent. */
    private static final class GameClassLoader extends ClassLoader {
        GameClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!isGameClass(name)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c == null) c = findClass(name);
                if (resolve) resolveClass(c);
                return c;
            }
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            byte[] bytes = transformer.transformClassBytes(name, name, readClass(getParent(), name));
            return defineClass(name, bytes, 0, bytes.length);
        }

        private static boolean isGameClass(String name) {
            for (String prefix : GAME_PACKAGES) {
                if (name.startsWith(prefix)) return true;
            }
            return false;
        }
    }
}

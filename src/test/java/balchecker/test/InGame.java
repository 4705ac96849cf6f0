package balchecker.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldebex.donutbalance.BalCheckerMod;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import donutsmp.DonutApiServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.RecordingRenderQueue;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_745;
import net.minecraft.class_746;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Runs each test method in a game launched for it by the loader stand-in (mixins applied, fresh game dir),
 * on the game class loader's copy of the test class, with the Donut SMP API stand-in serving
 * example/balances.txt for KEY, or, when given, a test's own answers. The helpers below run in the game.
 */
public class InGame implements InvocationInterceptor {
    public static final String KEY = "test-key-0123";
    /** The API stand-in of the running test. */
    public static DonutApiServer api;

    /**
     * Null means the balances file alone answers.
     */
    private final HttpHandler answers;

    public InGame() {
        this(null);
    }

    public InGame(HttpHandler answers) {
        this.answers = answers;
    }

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
            ExtensionContext extensionContext) throws Throwable {
        // JUnit's instance was built by the test class loader, outside the game. The test runs
        // instead on the game loader's copy below.
        invocation.skip();
        // Started even when a test has its own answers, so api is always set and always stopped.
        DonutApiServer standIn = DonutApiServer.start(KEY, Path.of("example/balances.txt"));
        // Port 0 takes any free loopback port.
        HttpServer own = answers == null ? null : HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            String base = standIn.baseUrl();
            if (own != null) {
                own.createContext("/", answers);
                own.start();
                base = "http://127.0.0.1:" + own.getAddress().getPort();
            }
            // Set before launching, so it is in place however early the mod reads it.
            System.setProperty("balchecker.apiBase", base);
            ClassLoader game = FabricLoaderImpl.launch(Files.createTempDirectory("balchecker-test")).getGameClassLoader();
            // The game loader's InGame is a separate class with its own static field. The tests
            // read that one, so it must be set there.
            Class.forName(InGame.class.getName(), true, game).getField("api").set(null, standIn);
            Class<?> test = Class.forName(context.getTargetClass().getName(), true, game);
            Constructor<?> constructor = test.getDeclaredConstructor();
            // Found with no parameter types, so test methods must take none.
            Method method = test.getDeclaredMethod(context.getExecutable().getName());
            // The test classes and their methods are package-private.
            constructor.setAccessible(true);
            method.setAccessible(true);
            method.invoke(constructor.newInstance());
        } catch (InvocationTargetException e) {
            // Unwraps the reflection error so the test's own assertion failure reaches JUnit.
            throw e.getCause();
        } finally {
            // Stopped in finally, so a failing test still frees its ports.
            standIn.stop();
            if (own != null) own.stop(0);
        }
    }

    static BalCheckerMod mod() {
        return BalCheckerMod.getInstance();
    }

    /** Sets the API key (and whatever else the test changed in the config) and saves, as the config screen does. */
    static void useKey(String key) {
        mod().getConfigManager().getConfig().apiKey = key;
        mod().getConfigManager().save();
    }

    /** Joins the server at that address as the local player "Me", at the origin. */
    static class_746 join(String address) {
        class_310 client = class_310.method_1551();
        client.joinServer(address);
        // "Me" stands at the origin; addPlayer places the others along x at the same height.
        client.field_1724 = new class_746("Me", 0, 64, 0);
        client.field_1687.addEntity(client.field_1724);
        return client.field_1724;
    }

    static class_745 addPlayer(String name, double distance) {
        class_745 player = new class_745(name, distance, 64, 0);
        class_310.method_1551().field_1687.addEntity(player);
        return player;
    }

    static void ticks(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            class_310.method_1551().tick();
            // The sleep gives asynchronous HTTP replies time to land between ticks.
            Thread.sleep(10);
        }
    }

    static void tickUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 ticks, which is at least 5 seconds of sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) ticks(1);
        // The check is repeated after the loop, so a condition met on the last tick still passes.
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /** The labels one rendered frame gives that player, as "text #RRGGBB". */
    static List<String> labels(class_1657 player) {
        RecordingRenderQueue queue = new RecordingRenderQueue();
        class_310.method_1551().renderPlayer(player, queue);
        return texts(queue);
    }

    static List<String> texts(RecordingRenderQueue queue) {
        List<String> texts = new ArrayList<>();
        // %06X pads to six hex digits, so 0x808080 prints "#808080" and 0 prints "#000000".
        for (RecordingRenderQueue.Label label : queue.labels) texts.add(String.format("%s #%06X", label.text(), label.color()));
        return texts;
    }
}

package balchecker.example;

import com.terraformersmc.modmenu.ModMenu;

import donutsmp.DonutApiServer;

import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.RecordingRenderQueue;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_745;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * The start: plays the host around the mod. Usage:
 * {@code <server address> <api key> <balances file> <your name> <player@distance>...}
 * ("&" in a name stands for the colour code sign "§").
 */
public final class Start {
    private static final int TICKS = 40;
    private static final long TICK_MS = 50;

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: <server address> <api key> <balances file> <your name> <player@distance>...");
            System.exit(2);
        }
        DonutApiServer api = DonutApiServer.start(args[1], Path.of(args[2]));
        try {
            System.setProperty("balchecker.apiBase", api.baseUrl());
            // An absent or empty balchecker.gameDir property means a fresh temporary game
            // directory for each run.
            String gameDir = System.getProperty("balchecker.gameDir", "");
            FabricLoaderImpl loader = FabricLoaderImpl.launch(
                gameDir.isEmpty() ? Files.createTempDirectory("balchecker-game") : Path.of(gameDir));
            // The Start loaded by the game class loader is a separate class from this one, so play
            // is reached by reflection and its references resolve to the game's classes.
            Class.forName(Start.class.getName(), true, loader.getGameClassLoader())
                .getMethod("play", String[].class).invoke(null, (Object) args);
            System.out.println("Donut SMP API requests received: " + api.requests.size());
        } finally {
            api.stop();
        }
    }

    /** Runs in the game's class loader, where the mod's mixins are applied. */
    @SuppressWarnings("unchecked")
    public static void play(String[] args) throws Exception {
        class_310 client = class_310.method_1551();

        ClothConfigScreen config = (ClothConfigScreen) ModMenu.openConfigScreen(null);
        for (AbstractConfigListEntry<?> entry : config.getCategorizedEntries().get("General")) {
            if (entry.getFieldName().getString().equals("API Key")) ((AbstractConfigListEntry<String>) entry).setValue(args[1]);
        }
        config.click("Save & Quit");

        client.joinServer(args[0]);
        client.field_1724 = new class_746(args[3], 0, 64, 0);
        client.field_1687.addEntity(client.field_1724);
        for (int i = 4; i < args.length; i++) {
            int at = args[i].lastIndexOf('@');
            String name = args[i].substring(0, at).replace('&', '\u00a7');
            client.field_1687.addEntity(new class_745(name, Double.parseDouble(args[i].substring(at + 1)), 64, 0));
        }
        // Forty ticks 50 ms apart, about two seconds, let tasks queued on the client run before
        // the labels are read.
        for (int i = 0; i < TICKS; i++) {
            client.tick();
            Thread.sleep(TICK_MS);
        }

        for (class_1297 entity : client.field_1687.method_18112()) {
            RecordingRenderQueue queue = new RecordingRenderQueue();
            // Every world entity, the own player included, is cast to class_1657; since the own
            // player stands at x 0, Math.round of x is the printed distance.
            client.renderPlayer((class_1657) entity, queue);
            System.out.println(entity.method_5477().getString() + " (" + Math.round(entity.x) + " blocks):");
            for (RecordingRenderQueue.Label label : queue.labels) {
                System.out.printf("  %-20s #%06X%n", label.text(), label.color());
            }
        }

        // The press is only counted here; the next tick lets tick handlers consume it, and the
        // print after it throws if no screen is open.
        class_304.onKeyPressed(GLFW.GLFW_KEY_H);
        client.tick();
        System.out.println("H pressed, screen open: " + client.field_1755.method_25440().getString());
        client.field_1755.click("\u00d7");
        System.out.println("\u00d7 pressed, screen open: " + (client.field_1755 == null ? "none" : client.field_1755.method_25440().getString()));
        Path saved = FabricLoader.getInstance().getConfigDir().resolve("balchecker-daldebex.json");
        System.out.println(saved.getFileName() + ":\n" + Files.readString(saved));
    }
}

package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;

/**
 * Stand-in for Minecraft 1.21.11's MinecraftClient (intermediary class_310), plain behaviour only.
 * Members the mod does not use (tick, joinServer, disconnect, renderPlayer, playerRenderer) carry plain names:
 * they play the game loop, the multiplayer screen and the world renderer for the host.
 */
public class class_310 implements Executor {
    private static final int WINDOW_WIDTH = 854;
    private static final int WINDOW_HEIGHT = 480;
    private static final class_310 INSTANCE = new class_310();

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_1007 playerRenderer = new class_1007();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_642 serverEntry;
    private boolean singleplayer;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public boolean method_1542() {
        return singleplayer;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(WINDOW_WIDTH, WINDOW_HEIGHT);
    }

    /** Queues the task for the next tick, as the game's main-thread executor does. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the queued tasks, the world's time, then the END_CLIENT_TICK handlers. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (field_1687 != null) field_1687.time++;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Joins the server at that address (null: a singleplayer world) with an empty world, then fires JOIN. */
    public void joinServer(String address) {
        singleplayer = address == null;
        serverEntry = singleplayer ? null : new class_642(address);
        field_1687 = new class_638();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), new PacketSender() { }, this);
    }

    /** Leaves the world: fires DISCONNECT, then drops the world, the player and the server entry. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), this);
        field_1687 = null;
        field_1724 = null;
        serverEntry = null;
        singleplayer = false;
    }

    /** The world renderer's part for one player: a fresh render state filled, then rendered into the queue. */
    public void renderPlayer(class_1657 player, class_11659 queue) {
        class_10055 state = new class_10055();
        playerRenderer.method_62604(player, state, 1.0f);
        playerRenderer.method_3936(state, new class_4587(), queue, new class_12075());
    }
}

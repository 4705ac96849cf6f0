/*
 * Runs in a game launched by InGame and checks the branches other tests depend on: which server
 * addresses turn the mod on, how the config manager recovers from bad or empty files, and which
 * name tag labels appear as display settings change. Config changes are made by writing files then
 * calling load, or by setting fields directly, which takes effect on the next rendered frame.
 */
package balchecker.test;

import static balchecker.test.InGame.KEY;
import static balchecker.test.InGame.addPlayer;
import static balchecker.test.InGame.join;
import static balchecker.test.InGame.labels;
import static balchecker.test.InGame.mod;
import static balchecker.test.InGame.texts;
import static balchecker.test.InGame.tickUntil;
import static balchecker.test.InGame.useKey;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldebex.donutbalance.config.ModConfig;
import com.daldebex.donutbalance.config.ModConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.RecordingRenderQueue;
import net.minecraft.class_10055;
import net.minecraft.class_12075;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_745;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The rules and branches the jobs rest on, in a running game. */
@ExtendWith(InGame.class)
class GameRulesTest {
    private static Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    private static boolean onDonutSmpAfterJoining(String address) {
        // The detector is read while still connected, then the client disconnects so the next call
        // starts with no server.
        class_310.method_1551().joinServer(address);
        boolean on = mod().getServerDetector().isOnDonutSMP();
        class_310.method_1551().disconnect();
        return on;
    }

    @Test
    void serverDetectorAllowsListedHostsWithPortsSubdomainsAndAnyCase() throws Exception {
        assertTrue(onDonutSmpAfterJoining("DonutSMP.net:25565"));
        assertTrue(onDonutSmpAfterJoining("eu.donutsmp.net"));
        // A lookalike name, an allowed host used as the start of another domain, and a null
        // address are all refused.
        assertEquals(List.of(false, false, false), List.of(onDonutSmpAfterJoining("notdonutsmp.net"),
            onDonutSmpAfterJoining("donutsmp.net.example.org"), onDonutSmpAfterJoining(null)));

        // Writing the constants file and reloading replaces the host list, so a host outside the
        // defaults passes afterwards.
        Files.writeString(configDir().resolve("balchecker-constants.json"), "{\"allowedServerHosts\": [\"example.org\"]}");
        mod().getConfigManager().load();
        assertTrue(onDonutSmpAfterJoining("example.org"));
    }

    @Test
    void configManagerFallsBackOnAMalformedConfigAndAnEmptyHostList() throws Exception {
        // The user config is cut off mid-value and cannot parse, so load falls back to the default
        // empty apiKey.
        Files.writeString(configDir().resolve("balchecker-daldebex.json"), "{\"apiKey\": ");
        // An empty host list is replaced by the defaults, and the assertion on the file shows the
        // defaults are also written back.
        Files.writeString(configDir().resolve("balchecker-constants.json"), "{\"allowedServerHosts\": []}");
        ModConfigManager manager = mod().getConfigManager();
        manager.load();
        assertEquals("", manager.getConfig().apiKey);
        assertTrue(manager.getConstants().allowedServerHosts.contains("play.donutsmp.net"));
        assertTrue(Files.readString(configDir().resolve("balchecker-constants.json")).contains("\"donutsmp.net\""));
    }

    @Test
    void nameTagBranches() throws Exception {
        useKey(KEY);
        class_746 me = join("play.donutsmp.net");
        class_745 steve = addPlayer("Steve", 5);
        // Before the lookup returns, the tag shows a grey ??? above the name.
        assertEquals(List.of("??? #808080", "Steve #FFFFFF"), labels(steve));

        // The cache is keyed by the lower-case name.
        tickUntil(() -> mod().getCache().get("steve") != null);
        ModConfig config = mod().getConfigManager().getConfig();
        // The field is changed without saving, and the next frame already drops the rank label, so
        // render reads the config each time.
        config.showBaltopRank = false;
        assertEquals(List.of("$2.5M #42A4F4", "Steve #FFFFFF"), labels(steve));
        config.showOwnBalance = false;
        // With showOwnBalance off, the local player's tag is only the name.
        assertEquals(List.of("Me #FFFFFF"), labels(me));

        // The fallback draws only when the player renderer's label path was not taken.
        class_310 client = class_310.method_1551();
        class_10055 state = new class_10055();
        client.playerRenderer.method_62604(steve, state, 1.0f);
        // Clearing displayName after method_62604 has filled the state is what keeps the
        // renderer's own label path from running.
        state.displayName = null;
        RecordingRenderQueue queue = new RecordingRenderQueue();
        client.playerRenderer.method_3936(state, new class_4587(), queue, new class_12075());
        // Only the money label is drawn, because showBaltopRank is still off from earlier in this
        // test.
        assertEquals(List.of("$2.5M #42A4F4"), texts(queue));
    }
}

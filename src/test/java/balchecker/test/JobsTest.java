/*
 * Covers each job of the mod end to end in a launched game: startup files and defaults, the two
 * config screens and how they save, turning on only for allowed hosts, scanning nearby visible
 * players, balance and leaderboard lookups into the cache, name tag rendering and the API key
 * check. Tests drive time with ticks and tickUntil, and count calls through the request log of the
 * DonutApiServer that InGame starts, which answers only requests carrying KEY.
 */
package balchecker.test;

import static balchecker.test.InGame.KEY;
import static balchecker.test.InGame.addPlayer;
import static balchecker.test.InGame.api;
import static balchecker.test.InGame.join;
import static balchecker.test.InGame.labels;
import static balchecker.test.InGame.mod;
import static balchecker.test.InGame.tickUntil;
import static balchecker.test.InGame.ticks;
import static balchecker.test.InGame.useKey;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldebex.donutbalance.api.BalanceService;
import com.daldebex.donutbalance.balance.BalanceCache;
import com.daldebex.donutbalance.balance.PlayerDisplayData;
import com.daldebex.donutbalance.config.ModConfig;
import com.daldebex.donutbalance.util.BalanceColorUtil;
import com.terraformersmc.modmenu.ModMenu;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_745;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

/** One test for each job of the mod. */
@ExtendWith(InGame.class)
class JobsTest {
    private static Path configFile() {
        // The user config file, which exists only after something saves it; startup alone does not
        // write it.
        return FabricLoader.getInstance().getConfigDir().resolve("balchecker-daldebex.json");
    }

    private static int requests(String path) {
        // Counts exact matches in the server's log, so the path must match case and all, as in
        // /v1/stats/near.
        return Collections.frequency(api.requests, path);
    }

    /** Types a value into the named entry of an open config screen, as the user does before saving. */
    @SuppressWarnings("unchecked")
    private static <T> void edit(class_437 screen, String category, String field, T value) {
        // A field name with no match changes nothing and raises no error; a value of the wrong
        // type passes the unchecked cast and only fails once the entry's save consumer reads it.
        for (AbstractConfigListEntry<?> entry : ((ClothConfigScreen) screen).getCategorizedEntries().get(category)) {
            if (entry.getFieldName().getString().equals(field)) ((AbstractConfigListEntry<T>) entry).setValue(value);
        }
    }

    @Test
    void startCreatesEntrypointsWritesConstantsAndUsesDefaults() throws Exception {
        // Exactly one modmenu entrypoint is expected, since ModMenu.openConfigScreen opens the
        // first non-null screen it gets.
        assertEquals(1, FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).size());
        String constants = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("balchecker-constants.json"));
        assertTrue(constants.contains("\"play.donutsmp.net\""));
        ModConfig config = mod().getConfigManager().getConfig();
        assertTrue(config.enabled && config.showOwnBalance && config.showBaltopRank);
        assertEquals("", config.apiKey);
        // Defaults are used without writing the user config; only the constants file is written on
        // start.
        assertFalse(Files.exists(configFile()));
    }

    @Test
    void configScreenSaveWritesTheTypedKeyAndRebuildsTheClient() throws Exception {
        // openConfigScreen also makes this the current screen, with a null parent, which is why
        // field_1755 is null after Save & Quit.
        class_437 screen = ModMenu.openConfigScreen(null);
        edit(screen, "General", "API Key", KEY);
        screen.click("Save & Quit");
        // ClothConfigScreen runs every entry's save consumer before the saving runnable, so the
        // typed key is already in the config when the file is written.
        assertTrue(Files.readString(configFile()).contains("\"apiKey\": \"" + KEY + "\""));
        // isAvailable turning true shows the service now uses the new key.
        assertTrue(mod().getBalanceService().isAvailable());
        assertNull(class_310.method_1551().field_1755);
    }

    @Test
    void hOpensTheScreenWhoseCloseButtonSavesTheEditsAndCloses() throws Exception {
        class_304.onKeyPressed(GLFW.GLFW_KEY_H);
        // The key press is handled on a tick, so one tick runs before the screen is checked.
        ticks(1);
        class_310 client = class_310.method_1551();
        assertEquals("Bal Checker By DALDEBEX", client.field_1755.method_25440().getString());
        edit(client.field_1755, "Display", "Text Shadow", false);
        client.field_1755.click("\u00d7");
        assertTrue(Files.readString(configFile()).contains("\"textShadow\": false"));
        assertNull(client.field_1755);
    }

    @Test
    void joinTurnsTheModOnOnlyOnAllowedHosts() throws Exception {
        useKey(KEY);
        // The port is ignored when matching the host.
        join("play.donutsmp.net:25565");
        class_745 alex = addPlayer("Alex", 5);
        tickUntil(() -> mod().getCache().get("alex") != null);
        // Joining an allowed host fetches leaderboard page 1 exactly once.
        assertEquals(1, requests("/v1/leaderboards/money/1"));
        assertEquals("$950 #65BA69", labels(alex).get(0));

        class_310.method_1551().disconnect();
        int before = api.requests.size();
        join("example.org");
        alex = addPlayer("Alex", 5);
        ticks(20);
        // Comparing the log size before joining and after 20 ticks shows a disallowed host sends
        // no request at all, and its tag is only the name.
        assertEquals(before, api.requests.size());
        assertEquals(List.of("Alex #FFFFFF"), labels(alex));
    }

    @Test
    void tickScanAsksForNearPlayersTheLocalPlayerCanSee() throws Exception {
        // With showOwnBalance off the local player is left out of the scan, which the zero count
        // for /v1/stats/me below relies on.
        mod().getConfigManager().getConfig().showOwnBalance = false;
        useKey(KEY);
        join("donutsmp.net");
        addPlayer("Near", 10);
        addPlayer("Far", 65);
        // An invisible player in line of sight is still asked for, one at 65 is out of range, and
        // one both invisible and behind a wall is skipped.
        addPlayer("Seen", 20).invisible = true;
        class_745 hidden = addPlayer("Hidden", 20);
        hidden.invisible = true;
        hidden.behindWall = true;
        tickUntil(() -> requests("/v1/stats/near") == 1 && requests("/v1/stats/seen") == 1);
        // Five more ticks give any late request for the skipped players time to show up before the
        // zero check.
        ticks(5);
        assertEquals(0, requests("/v1/stats/far") + requests("/v1/stats/hidden") + requests("/v1/stats/me"));
    }

    @Test
    void balanceLookupFormatsTheMoneyAndAsksOncePerName() throws Exception {
        useKey(KEY);
        BalanceService service = mod().getBalanceService();
        service.requestBalance("steve", "steve");
        // The repeat for a name already requested must not send a second call, as the count of 1
        // below checks.
        service.requestBalance("steve", "steve");
        tickUntil(() -> mod().getCache().get("steve") != null);
        PlayerDisplayData steve = mod().getCache().get("steve");
        assertEquals("2.5M", steve.formattedMoneyText);
        // FormatUtil shows 2,500,000 as 2.5M, while rawMoney keeps the full number.
        assertEquals(2_500_000, steve.rawMoney);
        assertEquals(1, requests("/v1/stats/steve"));
    }

    @Test
    void baltopRanksByPositionAndKeepsTheRankWhenABalanceArrives() throws Exception {
        useKey(KEY);
        BalanceCache cache = mod().getCache();
        // DonutApiServer sorts the list by amount, highest first, and the rank is the position in
        // that list, so the top entry shows #1.
        mod().getBalanceService().fetchBaltop();
        tickUntil(() -> cache.get("alex") != null);
        assertEquals("#1", cache.get("DonutKing").formattedRankText);
        assertEquals(5, cache.get("alex").moneyRank);
        // The timestamp is taken before the balance lookup so the wait below ends only when a
        // newer entry lands; the 5 ms sleep makes that timestamp strictly greater.
        long ranked = cache.get("notch").lastUpdated;
        Thread.sleep(5);
        mod().getBalanceService().requestBalance("notch", "notch");
        tickUntil(() -> cache.get("notch").lastUpdated > ranked);
        // The rank from the leaderboard must survive the balance overwriting the entry.
        assertEquals("#3", cache.get("notch").formattedRankText);
    }

    @Test
    void nameTagsShowMoneyInItsTierColourAndTheRank() throws Exception {
        useKey(KEY);
        join("play.donutsmp.net");
        // Colour codes and the bracketed prefix are stripped, so this player resolves to the cache
        // key "steve".
        class_745 steve = addPlayer("\u00a76[VIP] \u00a7fSteve", 5);
        class_745 nobody = addPlayer("Nobody", 10);
        class_745 far = addPlayer("Jeb", 70);
        tickUntil(() -> mod().getCache().get("steve") != null && mod().getCache().get("nobody") != null);
        // Three labels from top: money in its tier colour, the rank in white, then the display
        // name unchanged.
        assertEquals(List.of(String.format("$2.5M #%06X", BalanceColorUtil.getColorForBalance(2_500_000)), "#2 #FFFFFF",
            "\u00a76[VIP] \u00a7fSteve #FFFFFF"), labels(steve));
        // A player the server answers 404 for gets the placeholder money label.
        assertEquals("$??? #66BB6A", labels(nobody).get(0));
        // At 70 the player is past the scan range, so only the name is drawn.
        assertEquals(List.of("Jeb #FFFFFF"), labels(far));
    }

    @Test
    void apiKeyCheckAnswersForValidWrongAndMissingKeys() throws Exception {
        ModConfig config = mod().getConfigManager().getConfig();
        BalanceService service = mod().getBalanceService();
        // testApiKey reads apiKey from the config when called, so setting the field without saving
        // is enough.
        config.apiKey = KEY;
        assertEquals("API key valid", service.testApiKey().get(5, TimeUnit.SECONDS).message);
        config.apiKey = "wrong-key-0123";
        // DonutApiServer answers any key other than KEY with 401, which the service reports as an
        // invalid key.
        assertEquals("Invalid API key", service.testApiKey().get(5, TimeUnit.SECONDS).message);
        config.apiKey = "";
        assertEquals("No API key configured", service.testApiKey().get(5, TimeUnit.SECONDS).message);
    }
}

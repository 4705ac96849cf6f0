/*
 * Checks DonutApiClient and BalanceService against canned HTTP answers instead of the balances
 * file: InGame points the API base at a loopback server running answer, which picks a status and
 * body by the last path segment. The first test reads StatsResponse fields straight from the
 * client; the second goes through the mod in a running game and reads what lands in BalanceCache.
 */
package balchecker.test;

import static balchecker.test.InGame.KEY;
import static balchecker.test.InGame.mod;
import static balchecker.test.InGame.tickUntil;
import static balchecker.test.InGame.useKey;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daldebex.donutbalance.api.DonutApiClient;
import com.daldebex.donutbalance.balance.BalanceCache;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** DonutApiClient and BalanceService against answers the API stand-in never gives: other body shapes and statuses. */
class ApiRulesTest {
    /** Stats answers by name: status, then body. */
    private static final Map<String, String> ANSWERS = Map.of(
        "top", "200 {\"money\": \"1.5k\"}",
        "result", "200 {\"result\": {\"money\": 2500}}",
        "resultdata", "200 {\"result\": {\"data\": {\"balance\": \"4\"}}}",
        "data", "200 {\"data\": {\"balance\": \"5\"}}",
        "stats", "200 {\"stats\": {\"money\": \"6m\"}}",
        "lots", "200 {\"result\": {\"money\": \"lots\"}}",
        "unauthorized", "401 {}",
        "limited", "429 {}",
        "broken", "500 {}");

    /**
     * Because a handler is given, every request, stats or leaderboard, is served by answer below
     * rather than by DonutApiServer.
     */
    @RegisterExtension
    static final InGame GAME = new InGame(ApiRulesTest::answer);

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The key is the text after the last slash, so /v1/stats/top looks up "top"; a name with
        // no entry, such as "nobody", gets "404 {}".
        String answer = ANSWERS.getOrDefault(path.substring(path.lastIndexOf('/') + 1), "404 {}");
        // Each answer is a three-digit status, one space, then the JSON body: for "429 {}",
        // substring(4) is "{}" and substring(0, 3) is 429.
        byte[] body = answer.substring(4).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static DonutApiClient.StatsResponse stats(String name) throws Exception {
        // A fresh client per call; the 5-second get turns a request that never completes into a
        // TimeoutException instead of a hung test.
        return new DonutApiClient(KEY).fetchPlayerStats(name).get(5, TimeUnit.SECONDS);
    }

    @Test
    void clientFindsMoneyInEachBodyShapeAndReadsStatuses() throws Exception {
        // Money comes back as text, and a JSON number is read as a double, so 2500 shows as
        // "2500.0" while "1.5k" stays unparsed.
        assertEquals(List.of("1.5k", "2500.0", "4", "5", "6m"), List.of(stats("top").money, stats("result").money,
            stats("resultdata").money, stats("data").money, stats("stats").money));
        assertEquals("Invalid API key", stats("unauthorized").error);
        assertEquals("Player not found", stats("nobody").error);
        DonutApiClient.StatsResponse broken = stats("broken");
        assertEquals(500, broken.status);
        assertNull(broken.money);
    }

    @Test
    void serviceTurnsFailedLookupsIntoPlaceholdersAndParsesSuffixes() throws Exception {
        useKey(KEY);
        BalanceCache cache = mod().getCache();
        List<String> names = List.of("unauthorized", "nobody", "limited", "broken", "lots", "top");
        for (String name : names) mod().getBalanceService().requestBalance(name, name);
        // skip(1) leaves out "unauthorized", which never gets a cache entry, so waiting on it
        // would run out the 500 ticks and fail.
        tickUntil(() -> names.stream().skip(1).allMatch(name -> cache.get(name) != null));
        assertNull(cache.get("unauthorized"));
        // Each failure becomes a ??? placeholder tagged by kind: 404 is not_found, 429 rate_limit,
        // 500 error, and the unparsable "lots" parse_fail, while "1.5k" parses to 1500 and shows
        // as 1.5K.
        assertEquals(List.of("???:not_found", "???:rate_limit", "???:error", "???:parse_fail", "1.5K:api"),
            names.stream().skip(1).map(name -> cache.get(name).formattedMoneyText + ":" + cache.get(name).source).toList());
    }
}

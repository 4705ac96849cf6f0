/*
 * Checks pure helpers without launching a game: amount formatting and parsing, balance colour
 * tiers, the cache key taken from a display name, and when BalanceCache entries go stale.
 */
package balchecker.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldebex.donutbalance.balance.BalanceCache;
import com.daldebex.donutbalance.balance.PlayerDisplayData;
import com.daldebex.donutbalance.util.BalanceColorUtil;
import com.daldebex.donutbalance.util.FormatUtil;
import com.daldebex.donutbalance.util.PlayerIdentityUtil;

import net.minecraft.class_745;

import org.junit.jupiter.api.Test;

/** Rules that need no running game. */
class RulesTest {
    /**
     * Five minutes in milliseconds, passed to isStale as the balance expiry.
     */
    private static final long FIVE_MINUTES = 300_000;

    @Test
    void formatAmountUsesSuffixesTwoDecimalsAndRoundsIntoTheNextSuffix() {
        assertEquals("950", FormatUtil.formatAmount(950));
        assertEquals("2.5K", FormatUtil.formatAmount(2500));
        // 1,234,567 / 1e6 = 1.234567, cut to two decimals gives 1.23.
        assertEquals("1.23M", FormatUtil.formatAmount(1_234_567));
        // Trailing zeros are dropped: 3.00B shows as 3B.
        assertEquals("3B", FormatUtil.formatAmount(3_000_000_000d));
        assertEquals("1.5T", FormatUtil.formatAmount(1.5e12));
        // 999,999.999 rounds to 1000.00K at two decimals, so the formatter moves up a suffix to
        // 1M.
        assertEquals("1M", FormatUtil.formatAmount(999_999.999));
    }

    @Test
    void parseAmountStringReadsSuffixesAndPlainNumbersOnly() {
        assertEquals(1500.0, FormatUtil.parseAmountString("1.5k"));
        assertEquals(3.25e9, FormatUtil.parseAmountString("3.25b"));
        assertEquals(1e12, FormatUtil.parseAmountString("1t"));
        assertEquals(12345.6, FormatUtil.parseAmountString("12345.6"));
        // A word, an unknown suffix and a bare suffix all give null rather than 0.
        assertNull(FormatUtil.parseAmountString("lots"));
        assertNull(FormatUtil.parseAmountString("2x"));
        assertNull(FormatUtil.parseAmountString("m"));
    }

    @Test
    void colourTiersStartAtTheirBounds() {
        assertEquals(0x66BB6A, BalanceColorUtil.getColorForBalance(0));
        // Each check sits just under 1e6, 1e9 and 1e12, pinning which colour holds right below
        // those bounds.
        assertEquals(0x42A5F5, BalanceColorUtil.getColorForBalance(999_999.99));
        assertEquals(0xEF5350, BalanceColorUtil.getColorForBalance(999_999_999.99));
        assertEquals(0x000000, BalanceColorUtil.getColorForBalance(999_999_999_999.99));
    }

    @Test
    void canonicalUsernameDropsColourCodesAndTheRankPrefix() {
        assertEquals("steve", PlayerIdentityUtil.getCanonicalUsername(new class_745("\u00a76[VIP] \u00a7fSteve", 0, 0, 0)));
        assertEquals("alex", PlayerIdentityUtil.getCanonicalUsername(new class_745("Alex", 0, 0, 0)));
        // A name that is only a colour-coded prefix leaves nothing to key on, so null.
        assertNull(PlayerIdentityUtil.getCanonicalUsername(new class_745("\u00a7c[Owner]", 0, 0, 0)));
    }

    @Test
    void placeholdersGoStaleAfterThirtySecondsAndBalancesAfterTheirExpiry() {
        BalanceCache cache = new BalanceCache();
        long now = System.currentTimeMillis();
        // A name with no entry counts as stale, so it will be fetched.
        assertTrue(cache.isStale("steve", FIVE_MINUTES));
        cache.put(new PlayerDisplayData("Steve", "2.5M", 2.5e6, null, null, false, now - 31_000, "api"));
        cache.put(new PlayerDisplayData("Nobody", "???", 0, null, null, false, now - 31_000, "not_found"));
        cache.put(new PlayerDisplayData("Alex", "950", 950, null, null, false, now - FIVE_MINUTES - 1000, "api"));
        // At 31 s old an api balance is fresh under the five-minute expiry, and the lookup ignores
        // case.
        assertFalse(cache.isStale("STEVE", FIVE_MINUTES));
        // The not_found placeholder is stale after 30 s regardless of the expiry passed.
        assertTrue(cache.isStale("nobody", FIVE_MINUTES));
        // An api balance 5 min 1 s old is past the expiry.
        assertTrue(cache.isStale("alex", FIVE_MINUTES));
    }
}

/*
 * Tests the parsing helpers in VersionUtils on both valid and malformed input. Version strings
 * become ints, with -1 when they can't be read. The server list, the trade history and the profile
 * give null, not a partial result, when their JSON has the wrong shape. The trade-history test
 * also checks the tournament filter and the static total profit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

public class VersionUtilsTest {

    // LoginActivity blocks the app when 169 < parseVersion(minVersion)
    @Test
    public void versionGateBlocksOnlyANewerMinimumVersion() {
        // The spaces around "170" are ignored, so 170 is read and passes the gate "169 < version",
        // which would block the app; the next line shows that an equal 169 does not block.
        assertTrue(169 < VersionUtils.parseVersion(" 170 "));
        assertEquals(169, VersionUtils.parseVersion("169"));
        assertEquals(-1, VersionUtils.parseVersion(null));
        // A dotted version can't be read as an int, so it gives -1 like null; since -1 is below
        // 169, an unreadable minimum never blocks.
        assertEquals(-1, VersionUtils.parseVersion("1.7.0"));
    }

    @Test
    public void serversAreReadFromTheConfig() {
        ArrayList<ServerInfo> servers = VersionUtils.parseServers(
                "{\"minVersion\":\"169\",\"servers\":[{\"url\":\"http://127.0.0.1:9001\"},{\"url\":\"http://127.0.0.1:9002\"}]}");
        assertEquals(2, servers.size());
        assertEquals("http://127.0.0.1:9002", servers.get(1).url);
        // A "servers" value that is not an array gives null, not an empty list.
        assertNull(VersionUtils.parseServers("{\"servers\":\"none\"}"));
    }

    @Test
    public void tradeHistoryKeepsTheTournamentsTradesAndTheTotal() {
        String body = "{\"totalProfit\":12.5,\"trades\":["
                + "{\"id\":\"a\",\"asset\":\"EURUSD\",\"direction\":0,\"amount\":10,\"openPrice\":1.1,\"closePrice\":1.2,"
                + "\"openTime\":1000,\"closeTime\":61000,\"profit\":8.5,\"tournamentId\":null},"
                + "{\"id\":\"b\",\"asset\":\"BTCUSD\",\"direction\":1,\"amount\":5,\"openPrice\":100,\"closePrice\":90,"
                + "\"openTime\":2000,\"closeTime\":62000,\"profit\":4,\"tournamentId\":7}]}";
        ArrayList<TradeHistoryItem> all = VersionUtils.parseTradeHistory(body, null);
        assertEquals(2, all.size());
        assertEquals(1, all.get(1).direction);
        // The total is read into a static field of TradeHistoryItem, not into the returned list,
        // so each parse overwrites the value that the last one left.
        assertEquals(12.5, TradeHistoryItem.totalProfit, 0);
        Tournament tournament = new Tournament();
        tournament.id = 7;
        // With a tournament given, only trades whose tournamentId equals its id are kept: here "b"
        // (id 7), while "a" with a null tournamentId is dropped.
        ArrayList<TradeHistoryItem> ofTournament = VersionUtils.parseTradeHistory(body, tournament);
        assertEquals(1, ofTournament.size());
        assertEquals("b", ofTournament.get(0).id);
        // One trade without its other fields makes the whole result null.
        assertNull(VersionUtils.parseTradeHistory("{\"trades\":[{\"id\":\"a\"}]}", null));
        assertNull(VersionUtils.parseTradeHistory(null, null));
    }

    @Test
    public void profileIsReadOrNullWhenMalformed() {
        Profile profile = VersionUtils.parseProfile("{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"avatarPath\":\"/a/1.png\"}");
        assertEquals("Lee", profile.lastName);
        assertEquals("/a/1.png", profile.avatarPath);
        assertNull(VersionUtils.parseProfile("not json"));
    }
}

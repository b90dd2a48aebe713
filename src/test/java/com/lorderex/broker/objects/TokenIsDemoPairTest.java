/*
 * Unit tests of TokenIsDemoPair's tournament mode. Setting a tournament token switches the type to
 * TYPE_TOURNAMENT; clearing it with no argument restores the previous type, and clearing it with a
 * type sets that type. getCopyForSave is expected to keep the token, isLoginOnReal and the
 * pre-tournament type, but not the tournament token.
 */
package com.lorderex.broker.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TokenIsDemoPairTest {

    @Test
    public void tournamentTokenSwitchesTypeAndClearRestoresThePreviousOne() {
        TokenIsDemoPair pair = new TokenIsDemoPair("tok", TokenIsDemoPair.TYPE_DEMO, false);
        pair.setTournamentToken("tour");
        assertEquals(TokenIsDemoPair.TYPE_TOURNAMENT, pair.type);
        assertEquals("tour", pair.getTournamentToken());
        pair.clearTournamentToken();
        assertEquals(TokenIsDemoPair.TYPE_DEMO, pair.type);
        assertNull(pair.getTournamentToken());

        pair.setTournamentToken("tour");
        pair.clearTournamentToken(TokenIsDemoPair.TYPE_REAL);
        assertEquals(TokenIsDemoPair.TYPE_REAL, pair.type);
    }

    @Test
    public void copyForSaveStoresTheTypeBeforeTheTournament() {
        TokenIsDemoPair pair = new TokenIsDemoPair("tok", TokenIsDemoPair.TYPE_REAL, true);
        pair.setTournamentToken("tour");
        TokenIsDemoPair saved = pair.getCopyForSave();
        assertEquals(TokenIsDemoPair.TYPE_REAL, saved.type);
        assertEquals("tok", saved.token);
        assertEquals(true, saved.isLoginOnReal);
        assertNull(saved.getTournamentToken());
        // Without a tournament, the copy keeps the pair's own type.
        assertEquals(TokenIsDemoPair.TYPE_DEMO, new TokenIsDemoPair("t", TokenIsDemoPair.TYPE_DEMO, false).getCopyForSave().type);
    }
}

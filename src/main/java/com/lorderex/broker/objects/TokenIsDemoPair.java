/*
 * Holds a session token and its trading environment type, and lets a tournament token temporarily
 * override that type. setTournamentToken saves the current type in prevType and switches to
 * TYPE_TOURNAMENT, and the no-argument clearTournamentToken restores it. The int overload sets an
 * explicit type instead, and getCopyForSave builds a copy without the tournament token.
 */
package com.lorderex.broker.objects;

import androidx.annotation.Keep;

@Keep
public class TokenIsDemoPair {

    public static final int TYPE_REAL = 0;

    public static final int TYPE_DEMO = 1;

    public static final int TYPE_TOURNAMENT = 2;

    public static final int TYPE_ERROR = 3;

    public String token = "";

    /**
     * Used to check trading environment type
     * @see #TYPE_REAL
     * @see #TYPE_DEMO
     * @see #TYPE_TOURNAMENT
     * @see #TYPE_ERROR
     */
    public int type = TYPE_ERROR;

    /**
     * Written only by setTournamentToken; calling it twice without clearing saves TYPE_TOURNAMENT
     * here, so a later restore keeps the tournament type.
     */
    private int prevType = TYPE_ERROR;

    private String tournamentToken = null;

    public boolean isLoginOnReal;

    public TokenIsDemoPair() {

    }

    public void clearTournamentToken() {
        tournamentToken = null;
        type = prevType;
    }

    // a tournament type is saved as the type that was active before it
    public TokenIsDemoPair getCopyForSave() {
        return new TokenIsDemoPair(token, type == TYPE_TOURNAMENT ? prevType : type, isLoginOnReal);
    }

    public String getTournamentToken() {
        return tournamentToken;
    }

    public void setTournamentToken(String tournamentToken) {
        this.tournamentToken = tournamentToken;
        prevType = type;
        type = TYPE_TOURNAMENT;
    }

    public void clearTournamentToken(int type) {
        this.tournamentToken = null;
        this.type = type;
    }

    public TokenIsDemoPair(String token, int type, boolean isLoginOnReal) {
        this.token = token;
        this.type = type;
        this.isLoginOnReal = isLoginOnReal;
        this.tournamentToken = null;
    }

}

/*
 * Holds the P2P token string read from a backend response.
 */
package br.com.obvono.android.domain;

public class TokenP2pHik {
    private String p2pToken;

    public String getP2pToken() {
        return p2pToken;
    }
}

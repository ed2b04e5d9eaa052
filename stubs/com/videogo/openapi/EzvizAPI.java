/*
 * Stand-in for the Ezviz SDK's EzvizAPI, which no registry serves: it keeps the server addresses
 * it is given; nothing here talks to a server.
 */
package com.videogo.openapi;

public class EzvizAPI {
    private static final EzvizAPI INSTANCE = new EzvizAPI();
    String apiUrl, authUrl;

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public void setServerUrl(String apiUrl, String authUrl) {
        this.apiUrl = apiUrl;
        this.authUrl = authUrl;
    }
}

/*
 * Static app settings. API_URL is not final, and ApiTest reassigns it to its local server before
 * the app builds a client.
 */
package com.peldano.StickerIslami.settings;

public class AppConfig {

    public static final String ADS_ENABLED = "TRUE";
    public static final Integer ADS_INTERVAL = 8;

    // The API's base URL: by default the stubs/ server on this machine; -Dapi.url sets another.
    public static String API_URL = System.getProperty("api.url", "http://localhost:8080/api/");
}

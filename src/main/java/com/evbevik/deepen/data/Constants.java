package com.evbevik.deepen.data;

/**
 * APP_URL is read once, when this class loads, so deepen.appUrl must be set before its first use.
 */
public class Constants {

    // The backend's address; the system property deepen.appUrl points the app at another server.
    public static final String APP_URL = System.getProperty("deepen.appUrl", "http://localhost:8080");

    // No key is shipped: the video player is initialised without one.
    public static final String GOOGLE_API_KEY = "";
}

package com.evbevik.deepen.data;

/**
 * The signed-in user and the session token that every request to the server carries.
 */
public class Globals {

    private static User user;
    /**
     * Starts empty rather than null; loggedIn calls isEmpty on it, so it must not be set to null.
     */
    private static String token = "";

    public static User user() {
        return user;
    }

    public static void setUser(User user) {
        Globals.user = user;
    }

    public static String token() {
        return token;
    }

    public static void setToken(String token) {
        Globals.token = token;
    }

    public static boolean loggedIn() {
        return user != null && !token.isEmpty();
    }
}

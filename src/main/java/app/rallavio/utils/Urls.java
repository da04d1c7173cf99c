package app.rallavio.utils;

public class Urls {

    /**
     * The theme server's address is a setting, the system property "theme.server"; by default it
     * is this machine.
     */
    public static final String GET_THEMES = System.getProperty("theme.server", "http://localhost:8089") + "/get_themes";
}

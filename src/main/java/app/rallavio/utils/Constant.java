package app.rallavio.utils;

public class Constant {

    /**
     * Ids of the devices whose ad requests are marked as test requests. No test device is
     * registered, so all four are empty.
     */
    public static final String testid1 = "";
    public static final String testid2 = "";
    public static final String testid3 = "";
    public static final String testid4 = "";
}

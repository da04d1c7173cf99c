/*
 * Process-wide mutable flags and counters held as static ints; globalvar counts calls to the app
 * list's ad counter.
 */
package app.rallavio.model;

public class GlobalClass {

    public static int PARAM_VALID_BACKGROUND = 0;
    public static int PARAM_VALID_THEME = 0;
    public static int PARAM_VALID_EDAPPLOCK = 1;
    public static int PARAM_VALID_SOUND = 1;
    public static int LIST_POSITION = 0;

    public static int globalvar = 0;

}

/*
 * Declares two permission name strings as constants inside a nested permission class.
 */
package app.rallavio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "app.rallavio.permission.C2D_MESSAGE";
        public static final String myPermission = "app.rallavio.myPermission";
    }




}

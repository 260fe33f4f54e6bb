/*
 * Holds the app's custom C2D_MESSAGE permission string as a constant.
 */
package jp.selvonia.himawari;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.selvonia.himawari.permission.C2D_MESSAGE";
    }
}

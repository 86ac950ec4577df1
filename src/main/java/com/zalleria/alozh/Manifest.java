/*
 * Declares the app permission string that guards the auth broadcast receiver.
 */
package com.zalleria.alozh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalleria.alozh.permission.C2D_MESSAGE";
    }
}

/*
 * Holds permission name strings as constants in a nested class, so code can refer to them by name.
 */
package com.norsadex.sleep.free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norsadex.sleep.free.permission.C2D_MESSAGE" ;
        public static final String INTERACT_ACROSS_USERS_FULL= "android.permission.INTERACT_ACROSS_USERS_FULL";

    }
}

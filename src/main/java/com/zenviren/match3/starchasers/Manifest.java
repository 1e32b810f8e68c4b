/*
 * Declares the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.zenviren.match3.starchasers;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
            "com.zenviren.match3.starchasers.permission.C2D_MESSAGE";
    }
}

/*
 * Holds a custom permission name as a compile-time string constant.
 */
package com.velritor.locbest;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String locbest="getui.permission.GetuiService.com.cansee.locbest";
    }
}

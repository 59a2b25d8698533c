/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.renvafen.andropas;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.renvafen.andropas.permission.MAPS_RECEIVE";
    }
}

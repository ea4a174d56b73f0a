/*
 * Holds two custom permission name strings as constants, grouped in a nested permission class.
 */
package com.domain.fennevio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fennevio.fennevio.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.fennevio.fennevio.permission.MAPS_RECEIVE";
    }
}

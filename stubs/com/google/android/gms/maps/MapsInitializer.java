// Stand-in for Google Maps (a renderer and a device service, not rebuilt here): it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * Empty body; does no initialization.
     */
    public static void initialize(Context context) {
    }
}

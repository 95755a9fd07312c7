// Stand-in for Play services' availability check on this device.
package playservices;

import android.content.Context;

public class PlayServices {
    public static final PlayServices instance = new PlayServices();
    /** The Play services version this device has. */
    private static final int INSTALLED = 250_632_000;

    /** 0 (SUCCESS) when the installed version is at least the required one, else 2 (SERVICE_VERSION_UPDATE_REQUIRED). */
    public int isGooglePlayServicesAvailable(Context ctx, int requiredVersion) {
        // Ignores ctx; unlike this stub, Play services can also report itself missing or disabled.
        return INSTALLED >= requiredVersion ? 0 : 2;
    }
}

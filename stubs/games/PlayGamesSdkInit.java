// Stand-in for the Play Games SDK's initialisation state.
package games;

import android.app.Application;

/**
 * Only records the application; performs no real Play Games setup.
 */
public final class PlayGamesSdkInit {
    public static boolean initialized;
    private static Application application;

    private PlayGamesSdkInit() {}

    public static void initialize(Application app) {
        application = app;
        initialized = true;
    }

    public static Application application() {
        return application;
    }
}

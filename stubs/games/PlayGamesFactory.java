// Stand-in for the Play Games SDK's client factory: one sign-in client per application.
package games;

import android.app.Application;

public final class PlayGamesFactory {
    private static PlayGamesSignInClient client;

    private PlayGamesFactory() {}

    public static synchronized PlayGamesSignInClient getSignInClient(Application app) {
        if (client == null || client.api != app) {
            client = new PlayGamesSignInClient(app);
        }
        return client;
    }
}

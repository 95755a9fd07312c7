// Stand-in for the Play Games sign-in service: the player's sign-in state, achievements, steps and scores.
package games;

import android.app.Application;
import android.content.Context;

import auth.AuthenticationResult;
import connection.ServiceConnectionCallback;
import playservices.PlayServices;
import playservices.PlayServicesVersion;
import tasks.AuthState;
import tasks.Task;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Sign-in state, unlocks, steps and scores live only in these in-memory fields, not on Play Games
 * servers, so they vanish with the process.
 */
public class PlayGamesSignInClient {
    public final Application api;
    private final AuthState state = new AuthState();
    public final Supplier<AuthState> stateProvider = () -> state;
    public final Set<String> unlocked = new LinkedHashSet<>();
    public final Map<String, Integer> steps = new HashMap<>();
    public final Map<String, Long> scores = new HashMap<>();

    PlayGamesSignInClient(Application app) {
        this.api = app;
    }

    public static Task statusTask(Context api, AuthState state) {
        if (PlayServices.instance.isGooglePlayServicesAvailable(api, PlayServicesVersion.versionCode) != 0) {
            return new Task(null, new IllegalStateException("Play services unavailable"));
        }
        return new Task(new AuthenticationResult(state.authenticated), null);
    }

    public static Task callTask(ServiceConnectionCallback callback) {
        return callback.run();
    }
}

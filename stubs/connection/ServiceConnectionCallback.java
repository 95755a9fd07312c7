// Stand-in for the Play Games service call run over its connection; kind 8 is sign-in.
package connection;

import android.util.Log;

import auth.AuthenticationResult;
import games.PlayGamesSignInClient;
import tasks.Task;

public class ServiceConnectionCallback {
    private final int kind;
    private final PlayGamesSignInClient client;

    public ServiceConnectionCallback(int kind, PlayGamesSignInClient client) {
        this.kind = kind;
        this.client = client;
    }

    public Task run() {
        if (kind != 8) {
            return new Task(null, new UnsupportedOperationException("service call " + kind));
        }
        // Sign-in always succeeds in this stub, while the Play Games service can fail or be
        // cancelled by the player.
        client.stateProvider.get().authenticated = true;
        Log.i("PlayGames", "signed in");
        return new Task(new AuthenticationResult(true), null);
    }
}

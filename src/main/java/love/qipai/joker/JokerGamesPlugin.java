/*
 * Exposes Play Games Services sign-in, achievements, leaderboards and their built-in screens to
 * JavaScript. Every method first requires availability: a project id string that is non-blank
 * after trimming and a Play services availability result of 0. The write methods also need an id,
 * which writable checks. The SDK must already be initialized, or Preconditions.checkState fails
 * before a client is made. Write methods resolve right after handing the operation to GamesClient,
 * while screen methods resolve only after show has started the returned intent.
 */
package love.qipai.joker;

import auth.AuthenticationResult;

import billing.ProductBuilder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;

import connection.ServiceConnectionCallback;

import games.GamesClient;
import games.PlayGamesFactory;
import games.PlayGamesSignInClient;
import games.PlayGamesSdkInit;
import games.SetAchievementSteps;
import games.SubmitScore;

import playservices.PlayServices;
import playservices.PlayServicesVersion;
import playservices.ClientOption;
import playservices.Preconditions;

import tasks.AuthState;
import tasks.Task;

// Google Play 游戏服务（登录、成就、排行榜）的 Capacitor 插件。
@CapacitorPlugin(name = "JokerGames")
public class JokerGamesPlugin extends Plugin {
    /**
     * Request code for the Games UI intents started in show.
     */
    private static final int REQUEST_UI = 9101;

    /**
     * Formats an exception as "SimpleName: message", or "unknown error" when a task failed without
     * one.
     */
    private static String error(Exception e) {
        if (e == null) return "unknown error";
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    /**
     * A project id that is empty after trimming counts as not configured.
     */
    public static boolean configured(Context context) {
        return !context.getString(R.string.game_services_project_id).trim().isEmpty();
    }

    /**
     * Configuration is checked first, so Play services is only queried for a configured app.
     */
    private boolean available() {
        Context context = getContext();
        return configured(context)
            && PlayServices.instance.isGooglePlayServicesAvailable(context, PlayServicesVersion.versionCode) == 0;
    }

    private static JSObject authResult(boolean available, boolean authenticated) {
        JSObject result = new JSObject();
        result.put("available", available);
        result.put("authenticated", authenticated);
        return result;
    }

    /**
     * Resolves {available, authenticated}; unavailable resolves false/false rather than rejecting,
     * and authenticated is true only when the status task succeeds with an authenticated result.
     */
    @PluginMethod
    public void status(PluginCall call) {
        if (!available()) {
            call.resolve(authResult(false, false));
            return;
        }
        getActivity();
        Preconditions.checkState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                PlayGamesSdkInit.initialized);
        PlayGamesSignInClient client = PlayGamesFactory.getSignInClient(PlayGamesSdkInit.application());
        PlayGamesFactory.getSignInClient(PlayGamesSdkInit.application());
        AuthState state = client.stateProvider.get();
        PlayGamesSignInClient.statusTask(client.api, state)
            .addOnCompleteListener(task -> call.resolve(
                authResult(true, task.isSuccessful() && ((AuthenticationResult) task.getResult()).isAuthenticated)));
    }

    /**
     * Runs the sign-in task; a failed or unauthenticated sign-in still resolves with authenticated
     * false, and only unavailability is rejected before the task starts.
     */
    @PluginMethod
    public void signIn(PluginCall call) {
        if (!available()) {
            call.reject("unavailable", null, null, null);
            return;
        }
        getActivity();
        Preconditions.checkState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                PlayGamesSdkInit.initialized);
        PlayGamesSignInClient client = PlayGamesFactory.getSignInClient(PlayGamesSdkInit.application());
        PlayGamesFactory.getSignInClient(PlayGamesSdkInit.application());
        PlayGamesSignInClient.callTask(new ServiceConnectionCallback(8, client))
            .addOnCompleteListener(task -> call.resolve(
                authResult(true, task.isSuccessful() && ((AuthenticationResult) task.getResult()).isAuthenticated)));
    }

    /**
     * Resolves as soon as the unlock is handed to the games client; the unlock's own outcome is
     * not reported back.
     */
    @PluginMethod
    public void unlock(PluginCall call) {
        // A null return means writable has already rejected the call for a missing id or
        // unavailability.
        if (writable(call, "id") == null) return;
        Preconditions.checkState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                PlayGamesSdkInit.initialized);
        Application application = PlayGamesSdkInit.application();
        GamesClient client = new GamesClient(PlayGamesFactory.getSignInClient(application));
        String id = call.getString("id", null);
        client.run(new ProductBuilder(id, 1));
        call.resolve();
    }

    @PluginMethod
    public void setSteps(PluginCall call) {
        if (writable(call, "id") == null) return;
        // Missing, zero or negative steps are rejected; e.g. steps 3 sets the achievement's
        // progress to 3.
        Integer value = call.getInt("steps", null);
        if (value == null || value <= 0) {
            call.reject("steps must be positive", null, null, null);
            return;
        }
        Preconditions.checkState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                PlayGamesSdkInit.initialized);
        Application application = PlayGamesSdkInit.application();
        GamesClient client = new GamesClient(PlayGamesFactory.getSignInClient(application));
        String id = call.getString("id", null);
        client.run(new SetAchievementSteps(id, value));
        call.resolve();
    }

    @PluginMethod
    public void submitScore(PluginCall call) {
        if (writable(call, "id") == null) return;
        // 先按 Long 读取 score，读不到再按 Integer 读取。
        Object raw = call.getData().opt("score");
        // org.json keeps large whole numbers as Long and smaller ones as Integer, so e.g. 42 is
        // read through getInt and widened to 42L; a fractional score is neither and is rejected as
        // missing.
        Long score = raw instanceof Long ? (Long) raw : null;
        if (score == null) {
            Integer intScore = call.getInt("score", null);
            score = intScore == null ? null : intScore.longValue();
        }
        if (score == null) {
            call.reject("score is required", null, null, null);
            return;
        }
        Preconditions.checkState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                PlayGamesSdkInit.initialized);
        Application application = PlayGamesSdkInit.application();
        GamesClient client = new GamesClient(PlayGamesFactory.getSignInClient(application));
        String id = call.getString("id", null);
        client.run(new SubmitScore(id, score));
        call.resolve();
    }

    /**
     * Opens the achievements screen through show; the call resolves once the intent starts, not
     * when the screen closes.
     */
    @PluginMethod
    public void showAchievements(PluginCall call) {
        if (!available()) {
            call.reject("unavailable", null, null, null);
            return;
        }
        getActivity();
        Preconditions.checkState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                PlayGamesSdkInit.initialized);
        Application application = PlayGamesSdkInit.application();
        show(call, new GamesClient(PlayGamesFactory.getSignInClient(application))
            .run(ClientOption.ACHIEVEMENTS));
    }

    /**
     * A non-empty id opens that leaderboard; a missing or empty id opens the list of all
     * leaderboards.
     */
    @PluginMethod
    public void showLeaderboard(PluginCall call) {
        if (!available()) {
            call.reject("unavailable", null, null, null);
            return;
        }
        String id = call.getString("id", null);
        if (id != null && !id.isEmpty()) {
            getActivity();
            Preconditions.checkState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                    PlayGamesSdkInit.initialized);
            Application application = PlayGamesSdkInit.application();
            show(call, new GamesClient(PlayGamesFactory.getSignInClient(application))
                .run(new ProductBuilder(id, 2)));
            return;
        }
        getActivity();
        Preconditions.checkState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                PlayGamesSdkInit.initialized);
        Application application = PlayGamesSdkInit.application();
        show(call, new GamesClient(PlayGamesFactory.getSignInClient(application))
            .run(ClientOption.LEADERBOARDS));
    }

    /**
     * Checks a required string key, then availability, rejecting the call and returning null on
     * the first failure; callers use the non-null activity only as a success signal.
     */
    private Activity writable(PluginCall call, String key) {
        if (call.getString(key, null) == null) {
            call.reject(key + " is required", null, null, null);
            return null;
        }
        if (!available()) {
            call.reject("unavailable", null, null, null);
            return null;
        }
        return getActivity();
    }

    /**
     * Waits for the task that supplies the UI intent, starts it with REQUEST_UI and resolves. A
     * failed task, a null intent or a RuntimeException from startActivityForResult rejects with
     * the formatted error.
     */
    private void show(PluginCall call, Task task) {
        task.addOnCompleteListener(completedTask -> {
            if (completedTask.isSuccessful() && completedTask.getResult() != null) {
                try {
                    getActivity().startActivityForResult((Intent) completedTask.getResult(), REQUEST_UI);
                    call.resolve();
                    return;
                } catch (RuntimeException e) {
                    call.reject(error(e), null, null, null);
                    return;
                }
            }
            call.reject(error(completedTask.getException()), null, null, null);
        });
    }
}

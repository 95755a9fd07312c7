// Stand-in for the Play Games achievements and leaderboards client: keeps what the signed-in player
// unlocks and scores, and returns the screens as Intents.
package games;

import android.content.Intent;
import android.util.Log;

import billing.ProductBuilder;
import playservices.ClientOption;
import tasks.Task;

public class GamesClient {
    private final PlayGamesSignInClient client;

    public GamesClient(PlayGamesSignInClient client) {
        this.client = client;
    }

    /** Runs one operation: unlock (ProductBuilder kind 1), leaderboard screen (kind 2), steps, score or a screen. */
    public Task run(Object op) {
        if (!client.stateProvider.get().authenticated) {
            return new Task(null, new IllegalStateException("not signed in"));
        }
        Object result = null;
        if (op instanceof ProductBuilder && ((ProductBuilder) op).kind == 1) {
            client.unlocked.add(((ProductBuilder) op).productId);
        } else if (op instanceof ProductBuilder) {
            result = new Intent("games.SHOW_LEADERBOARD").putExtra("leaderboardId", ((ProductBuilder) op).productId);
        } else if (op instanceof SetAchievementSteps) {
            client.steps.merge(((SetAchievementSteps) op).id, ((SetAchievementSteps) op).steps, Math::max);
        } else if (op instanceof SubmitScore) {
            client.scores.merge(((SubmitScore) op).id, ((SubmitScore) op).score, Math::max);
        } else {
            result = new Intent(op == ClientOption.ACHIEVEMENTS ? "games.SHOW_ACHIEVEMENTS" : "games.SHOW_LEADERBOARDS");
        }
        Log.i("PlayGames", "unlocked " + client.unlocked + " steps " + client.steps + " scores " + client.scores);
        return new Task(result, null);
    }
}

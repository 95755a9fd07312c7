/*
 * Robolectric tests of the JokerGames plugin that check its answers and then what reached the
 * sign-in client that PlayGamesFactory returns for the application MainActivity initialized.
 */
package love.qipai.joker;

import static love.qipai.joker.App.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import games.PlayGamesFactory;
import games.PlayGamesSdkInit;
import games.PlayGamesSignInClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
  @Test
  public void signsInAndReportsProgress() throws Exception {
    App app = new App();
    // Not authenticated until signIn is called; afterwards status reports authenticated.
    assertFalse(app.call("JokerGames", "status", "{}").getJSONObject("data").getBoolean("authenticated"));
    assertTrue(app.call("JokerGames", "signIn", "{}").getJSONObject("data").getBoolean("authenticated"));
    assertTrue(app.call("JokerGames", "status", "{}").getJSONObject("data").getBoolean("authenticated"));
    assertTrue(app.call("JokerGames", "unlock", "{\"id\":\"first_win\"}").getBoolean("success"));
    assertEquals("id is required", error(app.call("JokerGames", "unlock", "{}")));
    assertTrue(app.call("JokerGames", "showAchievements", "{}").getBoolean("success"));
    // showAchievements starts an activity with action games.SHOW_ACHIEVEMENTS, which is read back
    // from the shadow.
    assertEquals("games.SHOW_ACHIEVEMENTS", shadowOf(app.activity).getNextStartedActivity().getAction());
    // Unlocks are recorded on the client for the application, so the test reads them back from
    // that client.
    PlayGamesSignInClient games = PlayGamesFactory.getSignInClient(PlayGamesSdkInit.application());
    assertTrue(games.unlocked.contains("first_win"));
  }

  @Test
  public void checksStepsScoresAndLeaderboards() throws Exception {
    App app = new App();
    app.call("JokerGames", "signIn", "{}");
    // Zero steps is rejected, and the later call with 3 is stored as an Integer.
    assertEquals("steps must be positive", error(app.call("JokerGames", "setSteps", "{\"id\":\"wins\",\"steps\":0}")));
    app.call("JokerGames", "setSteps", "{\"id\":\"wins\",\"steps\":3}");
    // 3000000000 is beyond int range and is stored unchanged as a Long, as is 7.
    app.call("JokerGames", "submitScore", "{\"id\":\"big\",\"score\":3000000000}");
    app.call("JokerGames", "submitScore", "{\"id\":\"small\",\"score\":7}");
    PlayGamesSignInClient games = PlayGamesFactory.getSignInClient(PlayGamesSdkInit.application());
    assertEquals(Integer.valueOf(3), games.steps.get("wins"));
    assertEquals(Long.valueOf(3000000000L), games.scores.get("big"));
    assertEquals(Long.valueOf(7), games.scores.get("small"));
    app.call("JokerGames", "showLeaderboard", "{\"id\":\"big\"}");
    Intent one = shadowOf(app.activity).getNextStartedActivity();
    // With an id, showLeaderboard passes it as the leaderboardId extra; without one it opens the
    // list of all leaderboards.
    assertEquals("big", one.getStringExtra("leaderboardId"));
    app.call("JokerGames", "showLeaderboard", "{}");
    assertEquals("games.SHOW_LEADERBOARDS", shadowOf(app.activity).getNextStartedActivity().getAction());
  }
}

/*
 * Robolectric tests that drive the "AdMob" plugin through posted bridge messages and check its
 * answers and emitted events. They cover app open ads, banners and the three full-screen formats.
 */
package love.qipai.joker;

import static love.qipai.joker.App.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  private static final String AD = "{\"adId\":\"ca-app-pub-0000000000000000/0000000001\"}";

  @Test
  public void loadsAndShowsAppOpenAdsOneSlotPerId() throws Exception {
    App app = new App();
    String first = app.post("AdMob", "loadAppOpen", AD);
    String second = app.post("AdMob", "loadAppOpen", AD);
    // The second post is answered while the first load is still running, so it only reports
    // loading, and the first then answers loaded.
    assertTrue(app.answer(second).getJSONObject("data").getBoolean("loading"));
    assertTrue(app.answer(first).getJSONObject("data").getBoolean("loaded"));
    // A third load after the slot is filled answers loaded.
    assertTrue(app.call("AdMob", "loadAppOpen", AD).getJSONObject("data").getBoolean("loaded"));
    String show = app.post("AdMob", "showAppOpen", AD);
    String again = app.post("AdMob", "showAppOpen", AD);
    assertTrue(app.answer(show).getJSONObject("data").getBoolean("shown"));
    // A second show while the first is on screen is rejected, and only one showed event and one
    // dismissed event follow.
    assertEquals("App Open Ad is already showing", error(app.answer(again)));
    assertEquals(1, app.events("appOpenAdShowed").size());
    assertEquals(1, app.events("appOpenAdDismissed").size());
    // Once the ad is dismissed its slot is empty, so showing again is rejected as not loaded.
    assertEquals("App Open Ad is not loaded", error(app.call("AdMob", "showAppOpen", AD)));
    // An ad id of "bad" fails to load with error code "1" and emits one failed-to-load event.
    JSONObject bad = app.call("AdMob", "loadAppOpen", "{\"adId\":\"bad\"}");
    assertEquals("1", bad.getJSONObject("error").getString("code"));
    assertEquals(1, app.events("appOpenAdFailedToLoad").size());
  }

  @Test
  public void showsABannerOnlyWhenItsParentAppears() throws Exception {
    assertTrue(new App().call("AdMob", "showBanner", AD).getBoolean("success"));
    App hidden = new App(false);
    // Only created, never made visible, the activity gives the banner no parent, and the call is
    // rejected.
    assertEquals("Banner parent never appeared", error(hidden.call("AdMob", "showBanner", AD)));
  }

  @Test
  public void showsEachFullScreenFormat() throws Exception {
    App app = new App();
    for (String type : new String[] {"interstitial", "rewarded", "rewardedInterstitial"}) {
      String options = "{\"type\":\"" + type + "\",\"adId\":\"ca-app-pub-0000000000000000/0000000002\"}";
      assertTrue(app.call("AdMob", "prepare", options).getBoolean("success"));
      assertTrue(app.call("AdMob", "show", options).getBoolean("success"));
      assertEquals(1, app.events(type + "AdShowed").size());
    }
    assertEquals(1, app.events("rewardedAdReward").size());
    assertEquals(1, app.events("rewardedInterstitialAdReward").size());
    JSONObject twice = app.call("AdMob", "show", "{\"type\":\"interstitial\"}");
    assertEquals("The ad has already been shown", error(twice));
  }
}

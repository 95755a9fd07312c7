/*
 * Robolectric tests of the NativeAd plugin: loads go through bridge messages, and the ad kept
 * under "feed/<tag>" is read back from AdStore to check what the plugin stores.
 */
package love.qipai.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ads.NativeAd;
import nativeads.NativeAdPlugin;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
  private static final String UNIT = "ca-app-pub-0000000000000000/0000000003";

  private static String load(String adUnitId, String tag) {
    return "{\"adUnitId\":\"" + adUnitId + "\",\"adType\":\"native\",\"adTag\":\"" + tag + "\",\"feedId\":\"feed\"}";
  }

  @SuppressWarnings("unchecked")
  private static NativeAd stored(App app, String key) throws Exception {
    Field ads = NativeAdPlugin.AdStore.class.getDeclaredField("ads");
    ads.setAccessible(true);
    // The map is private, so it is reached through reflection.
    return ((Map<String, NativeAd>) ads.get(((NativeAdPlugin) app.bridge.getPlugin("NativeAd")).adStore)).get(key);
  }

  @Test
  public void loadsReportsEventsAndDestroys() throws Exception {
    App app = new App();
    assertEquals(UNIT, app.call("NativeAd", "load", load(UNIT, "top")).getJSONObject("data").getString("adUnitId"));
    NativeAd ad = stored(app, "feed/top");
    // A click on the ad's view emits nativeAdClicked with the load's tag, along with one
    // nativeAdClosed.
    ad.view.performClick();
    JSONObject clicked = app.events("nativeAdClicked").get(0).getJSONObject("data");
    assertEquals("top", clicked.getString("adTag"));
    assertEquals(1, app.events("nativeAdClosed").size());
    String other = "{\"feedId\":\"feed\",\"adUnitId\":\"ca-app-pub-0000000000000000/0000000009\",\"tag\":\"top\"}";
    // A destroy that names a different ad unit still succeeds but leaves the stored ad in place.
    assertTrue(app.call("NativeAd", "destroy", other).getBoolean("success"));
    assertEquals(ad, stored(app, "feed/top"));
    assertTrue(app.call("NativeAd", "destroy", "{\"feedId\":\"feed\",\"adUnitId\":\"" + UNIT + "\",\"tag\":\"top\"}").getBoolean("success"));
    assertEquals(null, stored(app, "feed/top"));
    // After destroy the old view no longer emits clicks.
    ad.view.performClick();
    assertEquals(1, app.events("nativeAdClicked").size());
  }

  @Test
  public void failsOnceAndIgnoresReplacedLoads() throws Exception {
    App app = new App();
    JSONObject failed = app.call("NativeAd", "load", load("bad", "side"));
    // Ad unit "bad" fails with error code "1" and one failed event.
    assertEquals("1", failed.getJSONObject("error").getString("code"));
    assertEquals(1, app.events("nativeAdFailedToLoad").size());
    String replaced = app.post("NativeAd", "load", load("bad", "top"));
    // This load for feed/top replaces the pending "bad" one, so the replaced load emits no failure
    // event and its call is never answered.
    assertTrue(app.call("NativeAd", "load", load(UNIT, "top")).getBoolean("success"));
    assertEquals(1, app.events("nativeAdFailedToLoad").size());
    for (JSONObject message : app.sent()) {
      assertFalse(replaced.equals(message.optString("callbackId")));
    }
  }
}

/*
 * Checks that a fresh start answers JokerUpdate calls, rejects unknown methods with UNIMPLEMENTED
 * and serves the built-in bundle's index page.
 */
package love.qipai.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void startsAndAnswersCalls() throws Exception {
    App app = new App();
    JSONObject state = app.call("JokerUpdate", "state", "{}");
    assertTrue(state.getBoolean("success"));
    // state reports api 1, the same value UpdateTest writes into its manifests.
    assertEquals(1, state.getJSONObject("data").getInt("api"));
    JSONObject missing = app.call("JokerUpdate", "nothing", "{}");
    assertFalse(missing.getBoolean("success"));
    assertEquals("UNIMPLEMENTED", missing.getJSONObject("error").getString("code"));
    // With nothing installed, index.html comes from the apk's bundle.
    assertTrue(app.bridge.serve("/index.html").contains("built-in bundle"));
  }
}

/*
 * Robolectric tests of the Capacitor layer itself, using a probe plugin registered after start.
 * They cover Cordova messages, permission requests with the states stored in the
 * "PluginPermStates" preferences, activity results and the web view's file chooser. Each
 * permission case runs in its own App, so only one request is outstanding per activity.
 */
package love.qipai.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import result.ActivityResultData;

@RunWith(RobolectricTestRunner.class)
public class CapacitorTest {
  private static final String INTERNET = "android.permission.INTERNET";

  /** A plugin of the test's own that uses Capacitor's permission and activity result API. */
  @CapacitorPlugin(name = "Probe")
  public static class ProbePlugin extends Plugin {
    @PluginMethod
    public void ask(PluginCall call) throws Exception {
      // "asked" names the method that is called once the request is answered, and it receives only
      // the call.
      requestPermissions(call, call.getArray("permissions", new JSArray()).toList().toArray(new String[0]), "asked");
    }

    void asked(PluginCall call) {
      call.resolve();
    }

    @PluginMethod
    public void pick(PluginCall call) throws Exception {
      startActivityForResult(call, new Intent(Intent.ACTION_PICK), "picked");
    }

    /**
     * Called by name after the started activity returns, and the result code goes back unchanged,
     * so RESULT_CANCELED answers 0.
     */
    void picked(PluginCall call, ActivityResultData result) {
      JSObject data = new JSObject();
      data.put("resultCode", result.resultCode);
      call.resolve(data);
    }
  }

  /** Asks in a new activity: Android takes one permission request at a time per activity. */
  private static JSONObject ask(String permissions, int... grants) {
    App app = new App();
    app.activity.registerPlugin(ProbePlugin.class);
    String id = app.post("Probe", "ask", "{\"permissions\":" + permissions + "}");
    // The shadow records the request instead of showing a dialog, and its code and permissions are
    // replayed with the test's grants.
    ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
    app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    return app.answer(id);
  }

  @Test
  public void runsCordovaCallsThroughTheMessageHandler() throws Exception {
    App app = new App();
    app.bridge.messageHandler.postMessage(
        "{\"type\":\"cordova\",\"service\":\"Device\",\"action\":\"getInfo\",\"callbackId\":\"k\",\"actionArgs\":\"[]\"}");
    // A Cordova message is answered on the same sent list; the Device service is not found, so the
    // error comes back under callback id "k".
    assertEquals("Class not found", app.answer("k").getString("message"));
  }

  @Test
  public void storesPermissionStatesAndRejectsUndeclaredOnes() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences states = context.getSharedPreferences("PluginPermStates", 0);
    // A denial while the rationale flag is set is stored as prompt-with-rationale, and the call
    // still resolves.
    shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(INTERNET, true);
    assertEquals(true, ask("[\"" + INTERNET + "\"]", -1).getBoolean("success"));
    assertEquals("prompt-with-rationale", states.getString(INTERNET, null));
    shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(INTERNET, false);
    // Denied again without the rationale flag, the stored state becomes denied.
    ask("[\"" + INTERNET + "\"]", -1);
    assertEquals("denied", states.getString(INTERNET, null));
    ask("[\"" + INTERNET + "\"]", 0);
    // A grant (0) removes the stored state instead of writing one.
    assertNull(states.getString(INTERNET, null));
    JSONObject undeclared = ask("[\"" + INTERNET + "\",\"android.permission.CAMERA\"]", 0, 0);
    // CAMERA is absent from the manifest, so the whole call is rejected with a message naming only
    // that permission.
    assertEquals("Missing the following permissions in AndroidManifest.xml:\nandroid.permission.CAMERA\n",
        undeclared.getJSONObject("error").getString("message"));
  }

  @Test
  public void handsOnActivityResultsAndCaptures() throws Exception {
    App app = new App();
    app.activity.registerPlugin(ProbePlugin.class);
    String id = app.post("Probe", "pick", "{}");
    shadowOf(app.activity).receiveResult(shadowOf(app.activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    assertEquals(0, app.answer(id).getJSONObject("data").getInt("resultCode"));
    Uri[][] captured = new Uri[2][];
    // A chooser answered with RESULT_OK and no data still hands back one Uri.
    app.bridge.showFileChooser(uris -> captured[0] = uris);
    shadowOf(app.activity).receiveResult(shadowOf(app.activity).getNextStartedActivity(), Activity.RESULT_OK, null);
    assertEquals(1, captured[0].length);
    captured[1] = new Uri[0];
    app.bridge.showFileChooser(uris -> captured[1] = uris);
    shadowOf(app.activity).receiveResult(shadowOf(app.activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    // A cancelled chooser reports null, which overwrites the empty array set just before so the
    // null can be observed.
    assertNull(captured[1]);
  }
}

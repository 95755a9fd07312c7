/*
 * Robolectric tests of JokerUpdatePlugin's bundle install against a local HTTPS server that serves
 * a temporary folder. install builds a manifest with each file's SHA-256, copies app.js from the
 * apk and downloads the other files. Later App instances then show how a pending bundle is tried
 * once, kept or rolled back across starts. Each test gets its own folder and server, and the
 * server is stopped after the test.
 */
package love.qipai.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
  private static final String INDEX = "<html>bundle 2</html>";
  private static final String LEVEL = "var level = 2;";

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private Path files;
  private HttpsServer server;

  @Before
  public void startServer() throws Exception {
    files = folder.newFolder().toPath();
    Files.writeString(files.resolve("index.html"), INDEX);
    Files.writeString(files.resolve("level.js"), LEVEL);
    // Port 0 lets the system pick a free port, which install reads back from the server's address;
    // the keystore path comes from the keystore system property.
    server = UpdateServer.start(files, System.getProperty("keystore"), 0);
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static String sha(String text) throws Exception {
    // Lowercase hex SHA-256 of the UTF-8 bytes, the form that the manifests and download entries
    // use.
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
  }

  private static JSONObject entry(String path, String sha, boolean deflate) throws Exception {
    return new JSONObject().put("path", path).put("sha256", sha).put("deflate", deflate);
  }

  /** Installs bundle id: app.js copied (the apk's), index.html downloaded plain and level.js deflated, or the given download. */
  private JSONObject install(App app, long id, JSONArray download) throws Exception {
    // Hashes app.js as the apk serves it now, so the copy entry matches the apk's file.
    String appJs = sha(app.bridge.serve("/app.js"));
    JSONObject manifest = new JSONObject().put("id", id).put("api", 1).put("files", new JSONObject()
        .put("index.html", sha(INDEX)).put("level.js", sha(LEVEL)).put("app.js", appJs));
    if (download == null) {
      download = new JSONArray().put(entry("index.html", sha(INDEX), false)).put(entry("level.js", sha(LEVEL), true));
    }
    JSONObject options = new JSONObject().put("id", id).put("base", "https://localhost:" + server.getAddress().getPort() + "/")
        .put("manifest", manifest.toString()).put("copy", new JSONArray().put(entry("app.js", appJs, false)))
        .put("download", download);
    return app.call("JokerUpdate", "install", options.toString());
  }

  @Test
  public void installsAppliesAndMarksReady() throws Exception {
    App app = new App();
    String apkScript = app.bridge.serve("/app.js");
    // An id of 0 with nothing else is rejected as bad arguments.
    assertEquals("bad arguments", app.call("JokerUpdate", "install", "{\"id\":0}").getJSONObject("error").getString("message"));
    assertTrue(install(app, 2, null).getBoolean("success"));
    // After install the bundle is only pending; apply switches serving to it, and ready clears
    // pending.
    assertEquals(2, app.call("JokerUpdate", "state", "{}").getJSONObject("data").getLong("pending"));
    assertTrue(app.call("JokerUpdate", "apply", "{}").getJSONObject("data").getBoolean("applied"));
    assertEquals(INDEX, app.bridge.serve("/index.html"));
    assertEquals(LEVEL, app.bridge.serve("/level.js"));
    // app.js is the apk's own, so the bundle leaves it to the assets.
    assertEquals(apkScript, app.bridge.serve("/app.js"));
    assertTrue(app.call("JokerUpdate", "ready", "{}").getBoolean("success"));
    assertFalse(app.call("JokerUpdate", "state", "{}").getJSONObject("data").has("pending"));
  }

  @Test
  public void givesAPendingBundleOneTryAtTheNextStart() throws Exception {
    install(new App(), 2, null);
    // The second start tries pending bundle 2 once and serves it, but that start never calls
    // ready.
    assertEquals(INDEX, new App().bridge.serve("/index.html"));
    App third = new App();
    // The third start falls back to the built-in bundle, lists 2 as bad and deletes its directory.
    assertTrue(third.bridge.serve("/index.html").contains("built-in bundle"));
    assertEquals("[2]", third.call("JokerUpdate", "state", "{}").getJSONObject("data").getJSONArray("bad").toString());
    assertFalse(new File(third.activity.getFilesDir(), "joker-bundles/2").exists());
  }

  @Test
  public void keepsTheGoodBundleWhenThePendingOneIsUnusable() throws Exception {
    App app = new App();
    install(app, 2, null);
    app.call("JokerUpdate", "apply", "{}");
    app.call("JokerUpdate", "ready", "{}");
    install(app, 3, null);
    // As after an apk update: bundle 3 expects an app.js that the apk no longer has.
    Files.writeString(new File(app.activity.getFilesDir(), "joker-bundles/3/apk.json").toPath(),
        new JSONObject().put("app.js", sha("old app.js")).toString());
    // The next start cannot use bundle 3, so it keeps serving bundle 2, and calling ready
    // afterwards leaves bundle 2's files in place.
    App next = new App();
    assertEquals(INDEX, next.bridge.serve("/index.html"));
    next.call("JokerUpdate", "ready", "{}");
    assertTrue(new File(next.activity.getFilesDir(), "joker-bundles/2/index.html").exists());
  }

  @Test
  public void rejectsAMismatchedDownloadAndABadPath() throws Exception {
    App app = new App();
    // The entry expects the hash of "stored", but the server's file of that name holds other text,
    // so the check fails.
    Files.writeString(files.resolve(sha("stored")), "changed on the server");
    JSONObject mismatch = install(app, 3, new JSONArray().put(entry("index.html", sha("stored"), false)));
    assertTrue(mismatch.getJSONObject("error").getString("message").endsWith("sha256 mismatch"));
    // A failed install leaves behind neither the bundle directory nor its .tmp staging directory.
    assertFalse(new File(app.activity.getFilesDir(), "joker-bundles/3").exists());
    assertFalse(new File(app.activity.getFilesDir(), "joker-bundles/3.tmp").exists());
    JSONObject badPath = install(app, 4, new JSONArray().put(entry("../index.html", sha(INDEX), false)));
    // A path that climbs out of the bundle with ".." is refused with an IOException that names the
    // path.
    assertEquals("java.io.IOException: bad path ../index.html", badPath.getJSONObject("error").getString("message"));
  }
}

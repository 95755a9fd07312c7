/*
 * Replays a script line by line against one App and echoes each line with ">" and every reply,
 * served page or started activity with "<".
 */
package love.qipai.joker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs MainActivity, then plays the web view's part with the lines of the file
 * -Dmessages names (bridge messages, or "GET /path" page requests), printing everything the web view gets.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
  @Test
  public void run() throws Exception {
    App app = new App();
    int printed = 0;
    for (String line : Files.readAllLines(Path.of(System.getProperty("messages")))) {
      if (line.isBlank()) {
        continue;
      }
      System.out.println("> " + line);
      // Page requests go straight to bridge.serve, and a failure is printed as a 404 line instead
      // of ending the run.
      if (line.startsWith("GET ")) {
        try {
          System.out.println("< " + app.bridge.serve(line.substring(4).trim()));
        } catch (Exception e) {
          System.out.println("< 404 " + e);
        }
      } else {
        app.bridge.messageHandler.postMessage(line);
        // Every message line must be a JSON object with a callbackId, because the run waits for
        // that answer.
        app.answer(new JSONObject(line).getString("callbackId"));
      }
      List<JSONObject> sent = app.sent();
      // printed carries over from one line to the next, so each reply is printed once.
      for (; printed < sent.size(); printed++) {
        System.out.println("< " + sent.get(printed));
      }
      // Drains the activities started since the previous line.
      for (Intent screen; (screen = shadowOf(app.activity).getNextStartedActivity()) != null; ) {
        System.out.println("< started " + screen + " " + screen.getExtras());
      }
    }
    app.controller.pause().stop().destroy();
  }
}

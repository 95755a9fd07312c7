/*
 * Test harness that starts MainActivity under Robolectric and plays the web view's side of its
 * bridge. post writes a bridge message with a fresh callback id. answer idles the main looper
 * until a message with that id appears in bridge.sent, and events and sent parse that same list.
 * Each App first resets JokerUpdatePlugin's static resolved flag, so every instance starts as a
 * new process would.
 */
package love.qipai.joker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.Bridge;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity started under Robolectric, and the web view's side of its bridge. */
final class App {
  final ActivityController<MainActivity> controller;
  final MainActivity activity;
  final Bridge bridge;
  private int next;

  /** A new process: MainActivity started, and visible unless only created. */
  App(boolean visible) {
    try {
      // Set to false through reflection so that the next MainActivity start resolves as if in a
      // fresh process.
      java.lang.reflect.Field resolved = JokerUpdatePlugin.class.getDeclaredField("resolved");
      resolved.setAccessible(true);
      resolved.set(null, false);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    controller = Robolectric.buildActivity(MainActivity.class);
    // setup() takes the activity up to resumed and visible, while create() stops after onCreate.
    activity = (visible ? controller.setup() : controller.create()).get();
    bridge = activity.bridge;
  }

  App() {
    this(true);
  }

  /** The message of a rejected answer. */
  static String error(JSONObject answer) throws JSONException {
    return answer.getJSONObject("error").getString("message");
  }

  /** Posts a plugin call as the web app does and returns its callback id. */
  String post(String plugin, String method, String options) {
    // Ids run c1, c2 and so on per App, so each answer can be matched to its post.
    String id = "c" + ++next;
    bridge.messageHandler.postMessage("{\"type\":\"message\",\"pluginId\":\"" + plugin + "\",\"methodName\":\"" + method
        + "\",\"callbackId\":\"" + id + "\",\"options\":" + options + "}");
    return id;
  }

  /** Posts a call and waits for its answer. */
  JSONObject call(String plugin, String method, String options) {
    return answer(post(plugin, method, options));
  }

  /** Waits, running the main looper (100 ms a step), until the call with this id is answered; null after 20 s. */
  JSONObject answer(String callbackId) {
    // Polls bridge.sent instead of waiting on a callback; each pass rescans every message, so an
    // answer already sent is found on the first pass.
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
      for (JSONObject message : sent()) {
        if (callbackId.equals(message.optString("callbackId"))) {
          return message;
        }
      }
      // Advancing the looper clock runs posted and delayed main-thread work, and the short sleep
      // gives other threads time to post their results.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    return null;
  }

  /** The events of this name sent so far. */
  List<JSONObject> events(String name) {
    List<JSONObject> events = new ArrayList<>();
    for (JSONObject message : sent()) {
      if (name.equals(message.optString("eventName"))) {
        events.add(message);
      }
    }
    return events;
  }

  List<JSONObject> sent() {
    List<JSONObject> messages = new ArrayList<>();
    synchronized (bridge.sent) {
      for (String text : bridge.sent) {
        try {
          messages.add(new JSONObject(text));
        } catch (JSONException e) {
          throw new IllegalStateException(text, e);
        }
      }
    }
    return messages;
  }
}

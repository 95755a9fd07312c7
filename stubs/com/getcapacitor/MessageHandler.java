// Stand-in for Capacitor's MessageHandler: takes each message the web view posts to the bridge.
package com.getcapacitor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {
    public final CordovaPluginManager cordovaPluginManager;
    private final Bridge bridge;

    MessageHandler(Bridge bridge) {
        this.bridge = bridge;
        this.cordovaPluginManager = new CordovaPluginManager(bridge);
    }

    public void postMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            String callbackId = message.getString("callbackId");
            // Only cordova messages are told apart here; Capacitor's own handler also takes
            // js.error messages and logs them instead of calling a plugin.
            if ("cordova".equals(message.optString("type"))) {
                new Handler(Looper.getMainLooper()).post(new u_2(this, message.getString("service"),
                        message.getString("action"), callbackId, message.getString("actionArgs"), 0));
                return;
            }
            JSONObject options = message.optJSONObject("options");
            bridge.callPluginMethod(new PluginCall(bridge, message.getString("pluginId"), callbackId,
                    message.getString("methodName"), new JSObject(options == null ? "{}" : options.toString())));
        } catch (JSONException e) {
            Log.e("Capacitor", "bad message " + json, e);
        }
    }
}

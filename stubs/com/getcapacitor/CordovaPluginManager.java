// Stand-in for Cordova's PluginManager behind Capacitor's Cordova bridge. The app bundles no Cordova plugin.
package com.getcapacitor;

public class CordovaPluginManager {
    /** CLASS_NOT_FOUND_EXCEPTION in Cordova's PluginResult.Status. */
    private static final int CLASS_NOT_FOUND = 2;

    private final Bridge bridge;

    CordovaPluginManager(Bridge bridge) {
        this.bridge = bridge;
    }

    public void exec(String service, String action, String callbackId, String rawArgs) {
        JSObject answer = new JSObject();
        answer.put("type", "cordova");
        answer.put("callbackId", callbackId);
        // No Cordova plugin is bundled, so no service resolves to a class.
        answer.put("status", CLASS_NOT_FOUND);
        answer.put("message", "Class not found");
        bridge.send(answer);
    }
}

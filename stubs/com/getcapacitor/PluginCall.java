// Stand-in for Capacitor's PluginCall: one call of the web app, answered through the bridge.
package com.getcapacitor;

import org.json.JSONArray;

public class PluginCall {
    private final Bridge bridge;
    final String pluginId;
    final String methodName;
    private final String callbackId;
    private final JSObject data;
    private boolean keepAlive;

    public PluginCall(Bridge bridge, String pluginId, String callbackId, String methodName, JSObject data) {
        this.bridge = bridge;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.data = data;
    }

    public void resolve(JSObject result) {
        bridge.answer(this, result, null);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void reject(String message, String code, Exception ex, JSObject data) {
        // This stub ignores ex, while Capacitor's PluginCall logs it when it is not null.
        JSObject error = new JSObject();
        error.put("message", message);
        error.put("code", code);
        error.put("data", data);
        bridge.answer(this, null, error);
    }

    public JSObject getData() {
        return data;
    }

    public String getString(String key, String defaultValue) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Integer getInt(String key, Integer defaultValue) {
        Object value = data.opt(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public JSArray getArray(String key, JSArray defaultValue) {
        Object value = data.opt(key);
        if (!(value instanceof JSONArray)) {
            return defaultValue;
        }
        JSArray array = new JSArray();
        for (int i = 0; i < ((JSONArray) value).length(); i++) {
            array.put(((JSONArray) value).opt(i));
        }
        return array;
    }

    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public String getCallbackId() {
        return callbackId;
    }
}

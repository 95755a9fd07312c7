// Stand-in for Capacitor's Plugin base class: what a native plugin reaches of the bridge and the activity.
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import activity.HostActivity;
import result.ActivityResultData;

import java.lang.reflect.Method;
import java.util.LinkedList;

public class Plugin {
    /** The plugin's handle; id is the name it is registered under. */
    public static final class Handle {
        public final String id;

        Handle(String id) {
            this.id = id;
        }
    }

    public Bridge bridge;
    public Handle handle;
    /** The call waiting for the activity result this plugin asked for. */
    private String resultCallId;

    public Context getContext() {
        return bridge.activity;
    }

    public HostActivity getActivity() {
        return bridge.activity;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public void notifyListeners(String eventName, JSObject data) {
        // This stub always sends the event, while Capacitor's plugin drops one that has no
        // registered listener unless asked to retain it.
        JSObject event = new JSObject();
        event.put("type", "event");
        event.put("pluginId", handle.id);
        event.put("eventName", eventName);
        event.put("data", data);
        bridge.send(event);
    }

    public void load() {}

    public void handleOnDestroy() {}

    /** Asks the user for permissions; the result reaches the plugin's method callbackName(PluginCall). */
    public void requestPermissions(PluginCall call, String[] permissions, String callbackName) throws NoSuchMethodException {
        Method method = getClass().getDeclaredMethod(callbackName, PluginCall.class);
        bridge.savedPermissionCallIds.computeIfAbsent(handle.id, id -> new LinkedList<>()).add(call.getCallbackId());
        bridge.savedCalls.put(call.getCallbackId(), call);
        bridge.activity.request(permissions, new x_2(0, this, method));
    }

    /** Starts an activity; its result reaches callbackName(PluginCall, ActivityResultData). */
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) throws NoSuchMethodException {
        Method method = getClass().getDeclaredMethod(callbackName, PluginCall.class, ActivityResultData.class);
        bridge.savedCalls.put(call.getCallbackId(), call);
        resultCallId = call.getCallbackId();
        bridge.activity.launch(intent, new x_2(1, this, method));
    }

    /** Hands an activity result to the callback method, with the call that started the activity. */
    public static void triggerActivityCallback(Plugin plugin, Method method, ActivityResultData result) {
        PluginCall call = plugin.bridge.savedCalls.remove(plugin.resultCallId);
        try {
            method.setAccessible(true);
            method.invoke(plugin, call, result);
        } catch (ReflectiveOperationException e) {
            Log.e("Capacitor", "activity result callback failed", e);
        }
    }
}

// Stand-in for Capacitor's Bridge: registers the plugins, runs the web app's calls, sends answers and
// events back to the web view and serves its pages through the route processor.
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;

import activity.HostActivity;
import com.getcapacitor.annotation.CapacitorPlugin;
import result.ActivityResultData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Bridge {
    public final HostActivity activity;
    /** Plugin id -> ids of its calls waiting for a permission result, oldest first. */
    public final Map<String, LinkedList<String>> savedPermissionCallIds = new HashMap<>();
    /** Saved calls by call id: kept-alive calls and calls waiting for a permission or activity result. */
    public final Map<String, PluginCall> savedCalls = Collections.synchronizedMap(new HashMap<>());
    /** Everything sent to the web view, in order. */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    public final MessageHandler messageHandler = new MessageHandler(this);
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final RouteProcessor routes;
    private volatile String basePath;

    public Bridge(HostActivity activity, List<Class<? extends Plugin>> pluginClasses, RouteProcessor routes) {
        this.activity = activity;
        this.routes = routes;
        this.basePath = activity.getSharedPreferences("CapWebViewSettings", Context.MODE_PRIVATE)
                .getString("serverBasePath", "");
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            register(pluginClass);
        }
    }

    public void register(Class<? extends Plugin> pluginClass) {
        try {
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.bridge = this;
            plugin.handle = new Plugin.Handle(pluginClass.getAnnotation(CapacitorPlugin.class).name());
            plugins.put(plugin.handle.id, plugin);
            plugin.load();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + pluginClass, e);
        }
    }

    public Plugin getPlugin(String pluginId) {
        return plugins.get(pluginId);
    }

    /** Runs the call's @PluginMethod; an unknown plugin or method is rejected as unimplemented. */
    void callPluginMethod(PluginCall call) {
        Plugin plugin = plugins.get(call.pluginId);
        Method method = null;
        for (Method m : plugin == null ? new Method[0] : plugin.getClass().getMethods()) {
            if (m.getName().equals(call.methodName) && m.isAnnotationPresent(PluginMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            call.reject(call.pluginId + "." + call.methodName + " is not implemented on android", "UNIMPLEMENTED", null, null);
            return;
        }
        // The plugin method runs here on the calling thread, while Capacitor's bridge posts it to
        // its own plugin thread.
        try {
            method.invoke(plugin, call);
        } catch (InvocationTargetException e) {
            Log.e("Capacitor", "plugin method failed", e.getCause());
            call.reject(String.valueOf(e.getCause().getMessage()), null, null, null);
        } catch (IllegalAccessException e) {
            call.reject(e.getMessage(), null, null, null);
        }
        if (call.isKeepAlive()) {
            savedCalls.put(call.getCallbackId(), call);
        }
    }

    void answer(PluginCall call, JSObject data, JSObject error) {
        JSObject message = new JSObject();
        message.put("callbackId", call.getCallbackId());
        message.put("pluginId", call.pluginId);
        message.put("methodName", call.methodName);
        message.put("success", error == null);
        message.put(error == null ? "data" : "error", error == null ? data : error);
        send(message);
    }

    /**
     * This stub only records the message, while Capacitor's bridge delivers it to the web view's
     * JavaScript.
     */
    void send(JSObject message) {
        sent.add(message.toString());
    }

    public void releaseCall(String callbackId) {
        savedCalls.remove(callbackId);
    }

    /** Serves later pages from this folder (the web view reloads). */
    public void setServerBasePath(String path) {
        basePath = path;
    }

    /** The local server: the file for a page request, read through the route processor. */
    public String serve(String path) throws IOException {
        ProcessedRoute route = routes.process(basePath, path);
        String source = route.source().replaceFirst("^/_capacitor_file_", "");
        try (InputStream in = route.isAsset() ? activity.getAssets().open(source) : new FileInputStream(source)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The web view's file chooser with capture: the camera writes a picture, which is handed on as [uri]. */
    public void showFileChooser(ValueCallback<Uri[]> callback) {
        Uri uri = Uri.fromFile(new File(activity.getCacheDir(), "capture.jpg"));
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
        x_2 chooser = new x_2(0, uri, callback);
        activity.launch(capture, result -> chooser.onResult((ActivityResultData) result));
    }

    public void destroy() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnDestroy();
        }
    }
}

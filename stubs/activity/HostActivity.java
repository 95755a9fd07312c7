// Stand-in for Capacitor's bridge activity: creates the bridge with the registered plugins and hands
// activity and permission results back to the callbacks that asked for them.
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.Bridge;
import com.getcapacitor.Plugin;
import com.getcapacitor.RouteProcessor;
import result.ActivityResultCallback;

import result.ActivityResultData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostActivity extends Activity {
    private final List<Class<? extends Plugin>> plugins = new ArrayList<>();
    private final Map<Integer, ActivityResultCallback> waiting = new HashMap<>();
    private int nextRequest = 1000;
    private RouteProcessor routes;
    public Bridge bridge;

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        plugins.add(pluginClass);
        // Unlike Capacitor's BridgeActivity, whose registerPlugin only adds the class to the
        // builder the bridge is made from in onCreate, this stub also registers a class passed
        // after onCreate on the running bridge.
        if (bridge != null) {
            bridge.register(pluginClass);
        }
    }

    public void setRouteProcessor(RouteProcessor routes) {
        this.routes = routes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new Bridge(this, plugins, routes);
    }

    @Override
    protected void onDestroy() {
        bridge.destroy();
        super.onDestroy();
    }

    public void launch(Intent intent, ActivityResultCallback callback) {
        waiting.put(nextRequest, callback);
        startActivityForResult(intent, nextRequest++);
    }

    public void request(String[] permissions, ActivityResultCallback callback) {
        waiting.put(nextRequest, callback);
        requestPermissions(permissions, nextRequest++);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback = waiting.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(new ActivityResultData(resultCode, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityResultCallback callback = waiting.remove(requestCode);
        Map<String, Boolean> results = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            results.put(permissions[i], grantResults[i] == 0);
        }
        if (callback != null) {
            callback.onActivityResult(results);
        }
    }
}

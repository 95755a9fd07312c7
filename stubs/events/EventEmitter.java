// Stand-in for the ads plugin's event emitter of one ad format (kind 1: app-open ads).
package events;

import com.getcapacitor.JSObject;

import adplugin.AdPluginHandle;
import ads.AdError;

public class EventEmitter {
    private final String prefix;
    private final AdPluginHandle plugin;

    public EventEmitter(int kind, AdPluginHandle plugin) {
        this.prefix = kind == 1 ? "appOpenAd" : "ad";
        this.plugin = plugin;
    }

    public void emit(String event, String adUnitId, AdError error) {
        JSObject data = new JSObject();
        data.put("adUnitId", adUnitId);
        plugin.notifyListeners(prefix + event, error == null ? data : AdPluginHandle.withError(data, error));
    }
}

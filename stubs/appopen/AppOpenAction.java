// Stand-in for the ads plugin's app-open answer: kind 0 the ad is loaded, kind 1 it is shown.
package appopen;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import adplugin.AdPluginHandle;

public class AppOpenAction {
    private final String adUnitId;
    private final AdPluginHandle plugin;
    private final PluginCall call;
    private final int kind;

    public AppOpenAction(AppOpenAdManager manager, String adUnitId, AdPluginHandle plugin, PluginCall call, int kind) {
        this.adUnitId = adUnitId;
        this.plugin = plugin;
        this.call = call;
        this.kind = kind;
    }

    public void invoke() {
        JSObject data = new JSObject();
        data.put("adUnitId", adUnitId);
        if (kind == 0) {
            plugin.notifyListeners("appOpenAdLoaded", data);
        }
        data.put(kind == 0 ? "loaded" : "shown", true);
        call.resolve(data);
    }
}

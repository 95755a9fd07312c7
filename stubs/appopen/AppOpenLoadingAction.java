// Stand-in for the ads plugin's answer to a load call: null while the slot's load is under way,
// else the load error.
package appopen;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import adplugin.AdPluginHandle;
import ads.AdError;

public class AppOpenLoadingAction {
    private final PluginCall call;

    public AppOpenLoadingAction(PluginCall call, AdPluginHandle plugin) {
        this.call = call;
    }

    public void invoke(Object error) {
        if (error instanceof AdError) {
            AdPluginHandle.reject(call, (AdError) error, null);
            return;
        }
        JSObject data = new JSObject();
        data.put("loading", true);
        call.resolve(data);
    }
}

// Stand-in for the ads plugin's failed app-open show: null while the slot is showing, else the show error.
package appopen;

import com.getcapacitor.PluginCall;

import adplugin.AdPluginHandle;
import ads.AdError;

public class AppOpenShowAction {
    private final PluginCall call;

    public AppOpenShowAction(AppOpenAdManager manager, String adUnitId, AdPluginHandle plugin, PluginCall call) {
        this.call = call;
    }

    public void invoke(Object error) {
        if (error instanceof AdError) {
            AdPluginHandle.reject(call, (AdError) error, null);
        } else {
            call.reject("App Open Ad is already showing", null, null, null);
        }
    }
}

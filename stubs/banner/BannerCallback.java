// Stand-in for the ads plugin's banner callback: told whether the banner's parent appeared, it loads
// the banner (computed from the ad unit id) and settles the call.
package banner;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import adplugin.AdPluginHandle;
import ads.AdError;
import showable.ShowableAd;

public final class BannerCallback {
    private final AdPluginHandle plugin;
    private final PluginCall call;
    private final String adUnitId;

    public BannerCallback(AdPluginHandle plugin, PluginCall call, String adUnitId) {
        this.plugin = plugin;
        this.call = call;
        this.adUnitId = adUnitId;
    }

    public void accept(Boolean shown) {
        JSObject data = new JSObject();
        data.put("adUnitId", adUnitId);
        if (!shown) {
            call.reject("Banner parent never appeared", null, null, data);
            return;
        }
        AdError error = ShowableAd.check(adUnitId);
        if (error != null) {
            plugin.notifyListeners("bannerAdFailedToLoad", AdPluginHandle.withError(data, error));
            AdPluginHandle.reject(call, error, data);
            return;
        }
        plugin.notifyListeners("bannerAdLoaded", data);
        call.resolve(data);
    }
}

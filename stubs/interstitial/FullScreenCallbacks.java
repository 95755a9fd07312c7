// Stand-in for the ads plugin's event data of a full-screen ad (format 0 interstitial, 1 rewarded,
// 2 rewarded interstitial).
package interstitial;

import com.getcapacitor.JSObject;

import adplugin.AdPluginHandle;
import ads.AdError;

public class FullScreenCallbacks {
    private final String adUnitId;
    private final int format;

    public FullScreenCallbacks(String adUnitId, int format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public JSObject data(AdError error) {
        JSObject data = new JSObject();
        data.put("adUnitId", adUnitId);
        data.put("format", format);
        return error == null ? data : AdPluginHandle.withError(data, error);
    }
}

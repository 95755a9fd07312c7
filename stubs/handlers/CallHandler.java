// Stand-in for the ads plugin's reward handler: the reward reaches the web app and settles the show call
// (kind 8 rewarded, 11 rewarded interstitial).
package handlers;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import adplugin.AdPluginHandle;

public class CallHandler {
    private final int kind;
    private final AdPluginHandle plugin;
    private final PluginCall call;

    public CallHandler(int kind, AdPluginHandle plugin, PluginCall call) {
        this.kind = kind;
        this.plugin = plugin;
        this.call = call;
    }

    /** The user earned the reward. */
    public void onReward(String type, int amount) {
        JSObject reward = new JSObject();
        reward.put("type", type);
        reward.put("amount", amount);
        plugin.notifyListeners(kind == 8 ? "rewardedAdReward" : "rewardedInterstitialAdReward", reward);
        call.resolve(reward);
    }
}

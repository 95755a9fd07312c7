// Stand-in for the ads plugin's rewardedInterstitialAd executor, shown by case 7 of com.getcapacitor.u_2.
package rewardedinterstitial;

import adplugin.AdPluginHandle;
import executor.AdExecutor;

public class RewardedInterstitialExecutor extends AdExecutor {
    public RewardedInterstitialExecutor(AdPluginHandle plugin) {
        super(plugin, 7, RewardedInterstitialEventBridge.INSTANCE, RewardedInterstitialAd::new);
    }
}

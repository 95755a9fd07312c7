// Stand-in for the ads plugin's rewardedAd executor, shown by case 6 of com.getcapacitor.u_2.
package rewarded;

import adplugin.AdPluginHandle;
import executor.AdExecutor;

public class RewardedExecutor extends AdExecutor {
    public RewardedExecutor(AdPluginHandle plugin) {
        super(plugin, 6, RewardedEventBridge.INSTANCE, RewardedAd::new);
    }
}

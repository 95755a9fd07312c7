// Stand-in for the ads plugin's interstitialAd executor, shown by case 4 of com.getcapacitor.u_2.
package interstitial;

import adplugin.AdPluginHandle;
import executor.AdExecutor;

public class InterstitialExecutor extends AdExecutor {
    public InterstitialExecutor(AdPluginHandle plugin) {
        super(plugin, 4, InterstitialEventBridge.INSTANCE, ad -> ad);
    }
}

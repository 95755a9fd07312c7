// Stand-in for the ads plugin's rewardedInterstitialAd event names.
package rewardedinterstitial;

import fullscreen.EventBridge;

public final class RewardedInterstitialEventBridge extends EventBridge {
    public static final RewardedInterstitialEventBridge INSTANCE = new RewardedInterstitialEventBridge();

    private RewardedInterstitialEventBridge() {
        super("rewardedInterstitialAd");
    }
}

// Stand-in for the ads plugin's rewardedAd event names.
package rewarded;

import fullscreen.EventBridge;

public final class RewardedEventBridge extends EventBridge {
    public static final RewardedEventBridge INSTANCE = new RewardedEventBridge();

    private RewardedEventBridge() {
        super("rewardedAd");
    }
}

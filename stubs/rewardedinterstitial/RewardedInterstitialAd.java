// Stand-in for the ads SDK's rewarded interstitial ad: watching it earns one "reward".
package rewardedinterstitial;

import android.app.Activity;

import handlers.CallHandler;
import showable.ShowableAd;

public class RewardedInterstitialAd {
    public final ShowableAd ad;

    public RewardedInterstitialAd(ShowableAd ad) {
        this.ad = ad;
    }

    public void show(Activity activity, CallHandler handler) {
        // The reward is always "reward", 1, not the ad unit's own.
        ad.show(activity, () -> handler.onReward("reward", 1));
    }
}

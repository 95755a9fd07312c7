// Stand-in for the ads SDK's rewarded ad: watching it earns one "reward".
package rewarded;

import android.app.Activity;

import handlers.CallHandler;
import showable.ShowableAd;

public class RewardedAd {
    public final ShowableAd ad;

    public RewardedAd(ShowableAd ad) {
        this.ad = ad;
    }

    public void show(Activity activity, CallHandler handler) {
        // The reward is always "reward", 1, not the ad unit's own.
        ad.show(activity, () -> handler.onReward("reward", 1));
    }
}

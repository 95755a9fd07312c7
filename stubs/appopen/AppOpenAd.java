// Stand-in for the ads SDK's app-open ad.
package appopen;

import android.app.Activity;
import android.content.Context;

import request.LoadRequest;
import showable.ShowableAd;

public class AppOpenAd {
    public final ShowableAd ad;

    AppOpenAd(ShowableAd ad) {
        this.ad = ad;
    }

    /**
     * The request argument is ignored here, unlike the SDK's load, which sends it with the ad
     * request.
     */
    public static void load(Context ctx, String adUnitId, LoadRequest request, AppOpenLoadCallback callback) {
        ShowableAd.load(ctx, adUnitId, (ad, error) -> {
            if (error == null) {
                callback.loaded(new AppOpenAd(ad));
            } else {
                callback.failed(error);
            }
        });
    }

    public void show(Activity activity) {
        ad.show(activity);
    }
}

// Stand-in for the ads SDK's full-screen ad: loads computed from the ad unit id; a show raises the
// shown and impression callbacks, and the user closes it (dismissed) on the main thread afterwards.
package showable;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdError;
import ads.AdListener;

import java.util.function.BiConsumer;

public class ShowableAd {
    /** ERROR_CODE_INVALID_REQUEST of the ads SDK. */
    public static final int INVALID_REQUEST = 1;

    public final String adUnitId;
    public AdListener contentCallback;
    private boolean shown;

    private ShowableAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The load error for an ad unit id that is not of the form ca-app-pub-{16 digits}/{10 digits}, else null. */
    public static AdError check(String adUnitId) {
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d{16}/\\d{10}")) {
            return new AdError(INVALID_REQUEST, "Invalid ad unit id: " + adUnitId);
        }
        return null;
    }

    /** Answers on the main thread with the ad, or with the error. */
    public static void load(Context ctx, String adUnitId, BiConsumer<ShowableAd, AdError> done) {
        AdError error = check(adUnitId);
        // Unlike the ads SDK, which fetches an ad over the network and can fail with no fill, this
        // only checks the id's form, so a well-formed id always loads.
        new Handler(Looper.getMainLooper()).post(() -> done.accept(error == null ? new ShowableAd(adUnitId) : null, error));
    }

    public void setContentCallback(AdListener callback) {
        this.contentCallback = callback;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    /** An ad is shown once; reward runs when the user has watched it, before it is closed. */
    public void show(Activity activity, Runnable reward) {
        if (activity == null) {
            throw new IllegalStateException("No activity to show the ad in");
        }
        if (shown) {
            throw new IllegalStateException("The ad has already been shown");
        }
        shown = true;
        AdListener callback = contentCallback;
        if (callback != null) {
            callback.onAdOpened();
            callback.onAdImpression();
        }
        // The ad closes on the next main-loop turn with no user action.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reward != null) {
                reward.run();
            }
            if (callback != null) {
                callback.onAdClosed();
            }
        });
    }
}

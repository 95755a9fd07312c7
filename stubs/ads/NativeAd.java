// Stand-in for the ads SDK's native ad: loads computed from the ad unit id; its view reports an
// impression when shown and a click, open and close when clicked.
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import showable.ShowableAd;

import java.util.function.Consumer;

public class NativeAd {
    public final String adUnitId;
    public final View view;

    private NativeAd(Context ctx, String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.view = new View(ctx);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
        });
        view.setOnClickListener(v -> {
            listener.onAdClicked();
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }

    public static void load(Context ctx, String adUnitId, AdListener listener, Consumer<NativeAd> loaded) {
        AdError error = ShowableAd.check(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onAdFailed(error);
            } else {
                loaded.accept(new NativeAd(ctx, adUnitId, listener));
            }
        });
    }

    /**
     * The SDK's destroy releases the whole ad; here only the click listener goes, so the attach
     * listener can still report an impression.
     */
    public void destroy() {
        view.setOnClickListener(null);
    }
}

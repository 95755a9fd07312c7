// Stand-in for the ads SDK's app-open ad.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;

import appopen.AppOpenLoadCallback;
import request.LoadRequest;
import showable.ShowableAd;

public class yi {
    public final ShowableAd b;

    yi(ShowableAd ad) {
        this.b = ad;
    }

    public static void b(Context ctx, String adUnitId, LoadRequest request, AppOpenLoadCallback callback) {
        ShowableAd.load(ctx, adUnitId, (ad, error) -> {
            if (error == null) {
                callback.loaded(new yi(ad));
            } else {
                callback.failed(error);
            }
        });
    }

    public void c(Activity activity) {
        b.show(activity);
    }
}

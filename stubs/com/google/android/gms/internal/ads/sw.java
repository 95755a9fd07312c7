// Stand-in for the ads SDK's rewarded interstitial ad: watching it earns one "reward".
package com.google.android.gms.internal.ads;

import android.app.Activity;

import handlers.CallHandler;
import showable.ShowableAd;

public class sw {
    public final ShowableAd d;

    public sw(ShowableAd ad) {
        this.d = ad;
    }

    public void b(Activity activity, CallHandler handler) {
        d.show(activity, () -> handler.a("reward", 1));
    }
}

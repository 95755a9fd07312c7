// Stand-in for the ads SDK's rewarded ad: watching it earns one "reward".
package com.google.android.gms.internal.ads;

import android.app.Activity;

import handlers.CallHandler;
import showable.ShowableAd;

public class nw {
    public final ShowableAd d;

    public nw(ShowableAd ad) {
        this.d = ad;
    }

    public void c(Activity activity, CallHandler handler) {
        d.show(activity, () -> handler.a("reward", 1));
    }
}

// Stand-in for the ads plugin's app-open load callback: settles the slot and the load call.
package appopen;

import ads.AdError;

public class AppOpenLoadCallback {
    private final AppOpenAdSlot slot;
    private final AppOpenAction loaded;
    private final AppOpenFailureAction failure;
    private final AppOpenLoadingAction loading;

    public AppOpenLoadCallback(AppOpenAdSlot slot, AppOpenAction loaded, AppOpenFailureAction failure,
            AppOpenLoadingAction loading) {
        this.slot = slot;
        this.loaded = loaded;
        this.failure = failure;
        this.loading = loading;
    }

    public void loaded(AppOpenAd ad) {
        slot.loading = false;
        slot.ad = ad;
        loaded.invoke();
    }

    public void failed(AdError error) {
        slot.loading = false;
        failure.invoke(error);
        loading.invoke(error);
    }
}

// Stand-in for the ads plugin's app-open content callback: the show's events, and the slot freed
// when the ad closes or fails to show.
package appopen;

import ads.AdError;
import ads.AdListener;
import events.EventEmitter;

public class AppOpenContentCallback extends AdListener {
    private final EventEmitter events;
    private final AppOpenAdSlot slot;
    private final AppOpenAction shown;
    private final AppOpenShowAction failed;

    public AppOpenContentCallback(EventEmitter events, AppOpenAdSlot slot, AppOpenAction shown, AppOpenShowAction failed) {
        this.events = events;
        this.slot = slot;
        this.shown = shown;
        this.failed = failed;
    }

    @Override
    public void onAdClosed() {
        slot.showing = false;
        slot.ad = null;
        events.emit("Dismissed", slot.adUnitId, null);
    }

    @Override
    public void onAdFailed(AdError error) {
        slot.showing = false;
        slot.ad = null;
        events.emit("FailedToShow", slot.adUnitId, error);
        failed.invoke(error);
    }

    @Override
    public void onAdImpression() {
        events.emit("Impression", slot.adUnitId, null);
    }

    @Override
    public void onAdOpened() {
        events.emit("Showed", slot.adUnitId, null);
        shown.invoke();
    }

    @Override
    public void onAdClicked() {
        events.emit("Clicked", slot.adUnitId, null);
    }
}

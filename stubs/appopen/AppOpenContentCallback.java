// Stand-in for the ads plugin's app-open content callback: the show's events, and the slot freed
// when the ad closes or fails to show.
package appopen;

import events.EventEmitter;
import f3.d_2;
import f3.n_2;

public class AppOpenContentCallback extends d_2 {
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
    public void a() {
        slot.showing = false;
        slot.ad = null;
        events.emit("Dismissed", slot.adUnitId, null);
    }

    @Override
    public void b(n_2 error) {
        slot.showing = false;
        slot.ad = null;
        events.emit("FailedToShow", slot.adUnitId, error);
        failed.invoke(error);
    }

    @Override
    public void c() {
        events.emit("Impression", slot.adUnitId, null);
    }

    @Override
    public void f() {
        events.emit("Showed", slot.adUnitId, null);
        shown.invoke();
    }

    @Override
    public void u() {
        events.emit("Clicked", slot.adUnitId, null);
    }
}

// Stand-in for the ads plugin's full-screen content callback: sends the ad's events to the web app.
package fullscreen;

import adplugin.AdPluginHandle;
import f3.d_2;
import f3.n_2;
import interstitial.FullScreenCallbacks;

public class ContentCallback extends d_2 {
    private final EventBridge events;
    private final AdPluginHandle plugin;
    private final FullScreenCallbacks callbacks;

    public ContentCallback(EventBridge events, AdPluginHandle plugin, FullScreenCallbacks callbacks) {
        this.events = events;
        this.plugin = plugin;
        this.callbacks = callbacks;
    }

    @Override
    public void a() {
        events.emit(plugin, "Dismissed", callbacks.data(null));
    }

    @Override
    public void b(n_2 error) {
        events.emit(plugin, "FailedToShow", callbacks.data(error));
    }

    @Override
    public void c() {
        events.emit(plugin, "Impression", callbacks.data(null));
    }

    @Override
    public void f() {
        events.emit(plugin, "Showed", callbacks.data(null));
    }

    @Override
    public void u() {
        events.emit(plugin, "Clicked", callbacks.data(null));
    }
}

// Stand-in for the ads plugin's full-screen content callback: sends the ad's events to the web app.
package fullscreen;

import adplugin.AdPluginHandle;
import ads.AdError;
import ads.AdListener;
import interstitial.FullScreenCallbacks;

public class ContentCallback extends AdListener {
    private final EventBridge events;
    private final AdPluginHandle plugin;
    private final FullScreenCallbacks callbacks;

    public ContentCallback(EventBridge events, AdPluginHandle plugin, FullScreenCallbacks callbacks) {
        this.events = events;
        this.plugin = plugin;
        this.callbacks = callbacks;
    }

    @Override
    public void onAdClosed() {
        events.emit(plugin, "Dismissed", callbacks.data(null));
    }

    @Override
    public void onAdFailed(AdError error) {
        events.emit(plugin, "FailedToShow", callbacks.data(error));
    }

    @Override
    public void onAdImpression() {
        events.emit(plugin, "Impression", callbacks.data(null));
    }

    @Override
    public void onAdOpened() {
        events.emit(plugin, "Showed", callbacks.data(null));
    }

    @Override
    public void onAdClicked() {
        events.emit(plugin, "Clicked", callbacks.data(null));
    }
}

// Stand-in for the ads plugin's failed app-open load: the event goes to the web app.
package appopen;

import adplugin.AdPluginHandle;
import ads.AdError;
import events.EventEmitter;

public class AppOpenFailureAction {
    private final String adUnitId;
    private final EventEmitter events;

    public AppOpenFailureAction(String adUnitId, AdPluginHandle plugin) {
        this.adUnitId = adUnitId;
        this.events = new EventEmitter(1, plugin);
    }

    public void invoke(AdError error) {
        events.emit("FailedToLoad", adUnitId, error);
    }
}

// Stand-in for the ads plugin's failed app-open load: the event goes to the web app.
package appopen;

import adplugin.AdPluginHandle;
import events.EventEmitter;
import f3.n_2;

public class AppOpenFailureAction {
    private final String adUnitId;
    private final EventEmitter events;

    public AppOpenFailureAction(String adUnitId, AdPluginHandle plugin) {
        this.adUnitId = adUnitId;
        this.events = new EventEmitter(1, plugin);
    }

    public void invoke(n_2 error) {
        events.emit("FailedToLoad", adUnitId, error);
    }
}

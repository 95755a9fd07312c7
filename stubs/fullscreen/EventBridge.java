// Stand-in for the ads plugin's event names of one full-screen format.
package fullscreen;

import com.getcapacitor.JSObject;

import adplugin.AdPluginHandle;

public class EventBridge {
    private final String prefix;

    protected EventBridge(String prefix) {
        this.prefix = prefix;
    }

    public void emit(AdPluginHandle plugin, String event, JSObject data) {
        plugin.notifyListeners(prefix + event, data);
    }
}

// Stand-in for the ads plugin's full-screen executor: prepares one ad of its format and shows it.
package executor;

import android.app.Activity;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.getcapacitor.u_2;

import adplugin.AdPluginHandle;
import fullscreen.EventBridge;
import showable.ShowableAd;

import java.util.function.Function;
import java.util.function.Supplier;

public class AdExecutor {
    public final Supplier<Activity> activityProvider;
    private final AdPluginHandle plugin;
    /** The u_2 case that shows this format. */
    private final int kind;
    private final EventBridge events;
    private final Function<ShowableAd, Object> wrap;
    private Object ad;
    private String adUnitId;

    protected AdExecutor(AdPluginHandle plugin, int kind, EventBridge events, Function<ShowableAd, Object> wrap) {
        this.plugin = plugin;
        this.activityProvider = plugin::getActivity;
        this.kind = kind;
        this.events = events;
        this.wrap = wrap;
    }

    public void prepare(PluginCall call, String id) {
        ShowableAd.load(plugin.getContext(), id, (loaded, error) -> {
            JSObject data = new JSObject();
            data.put("adUnitId", id);
            if (error != null) {
                events.emit(plugin, "FailedToLoad", AdPluginHandle.withError(data, error));
                AdPluginHandle.reject(call, error, data);
                return;
            }
            ad = wrap.apply(loaded);
            adUnitId = id;
            events.emit(plugin, "Loaded", data);
            call.resolve(data);
        });
    }

    public void show(PluginCall call) {
        if (ad == null) {
            call.reject("The ad is not prepared", null, null, null);
            return;
        }
        AdPluginHandle.post(new u_2(this, ad, plugin, adUnitId, call, kind));
    }
}

// Stand-in for the ads Capacitor plugin: each method posts the com.getcapacitor.u_2 of its case to the main thread.
package adplugin;

import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.u_2;

import ads.AdError;
import appopen.AppOpenAdManager;
import banner.BannerExecutor;
import executor.AdExecutor;
import interstitial.InterstitialExecutor;
import rewarded.RewardedExecutor;
import rewardedinterstitial.RewardedInterstitialExecutor;

import java.util.Map;

@CapacitorPlugin(name = "AdMob")
public class AdPluginHandle extends Plugin {
    private final AppOpenAdManager appOpen = new AppOpenAdManager();
    private BannerExecutor banner;
    private Map<String, AdExecutor> fullScreen;

    @Override
    public void load() {
        banner = new BannerExecutor(this);
        fullScreen = Map.of("interstitial", new InterstitialExecutor(this), "rewarded", new RewardedExecutor(this),
                "rewardedInterstitial", new RewardedInterstitialExecutor(this));
    }

    /** Adds the ad error's code and message to the event data. */
    public static JSObject withError(JSObject data, AdError error) {
        data.put("code", error.code);
        data.put("message", error.message);
        return data;
    }

    /** Rejects the call with the ad error's message and code. */
    public static void reject(PluginCall call, AdError error, JSObject data) {
        call.reject(error.message, String.valueOf(error.code), null, data);
    }

    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    @PluginMethod
    public void loadAppOpen(PluginCall call) {
        post(new u_2(appOpen, call.getString("adId", null), getContext(), this, call, 1));
    }

    @PluginMethod
    public void showAppOpen(PluginCall call) {
        post(new u_2(call.getString("adId", null), appOpen, call, getActivity(), this));
    }

    @PluginMethod
    public void showBanner(PluginCall call) {
        post(() -> banner.show(call, call.getString("adId", null)));
    }

    /** The executor of {type}: interstitial, rewarded or rewardedInterstitial; null (the call rejected) for others. */
    private AdExecutor executor(PluginCall call) {
        AdExecutor executor = fullScreen.get(call.getString("type", ""));
        if (executor == null) {
            call.reject("unknown ad type", null, null, null);
        }
        return executor;
    }

    /** Loads an ad of {type} for a later show. */
    @PluginMethod
    public void prepare(PluginCall call) {
        AdExecutor executor = executor(call);
        if (executor != null) {
            executor.prepare(call, call.getString("adId", null));
        }
    }

    /** Shows the prepared ad of {type}. */
    @PluginMethod
    public void show(PluginCall call) {
        AdExecutor executor = executor(call);
        if (executor != null) {
            executor.show(call);
        }
    }
}

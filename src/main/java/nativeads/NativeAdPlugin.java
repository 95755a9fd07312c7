/*
 * Capacitor plugin that keeps native ads per feed slot until they are replaced or destroyed. load
 * records a fresh PendingLoad under the load id, and the ad callback compares that map entry by
 * identity before storing anything. The check is what lets a newer load silence an older one, and
 * lets clear cancel a load in flight. Stored ads live in adStore and load tokens in loadStates,
 * both keyed by the same id. destroy hands its work to the main looper.
 */
package nativeads;

import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.u_2;

import ads.NativeAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads native ads for the web app's feed slots. A load id is buildKey(feedId, adTag); a later load
 * for the same id replaces the earlier one.
 */
@CapacitorPlugin(name = "NativeAd")
public class NativeAdPlugin extends Plugin {
  /** Loaded ads by load id. */
  public static final class AdStore {
    private final Map<String, NativeAd> ads = new HashMap<>();

    /** True when an ad of this ad unit is stored under a load id of this call id. */
    public boolean matches(String callId, String adUnitId) {
      for (Map.Entry<String, NativeAd> entry : ads.entrySet()) {
        // buildKey(callId, "") yields "callId/", so a call id of "feed" matches "feed/top" and
        // "feed/side" but not "feeds/top".
        if (entry.getKey().startsWith(buildKey(callId, "")) && entry.getValue().adUnitId.equals(adUnitId)) {
          return true;
        }
      }
      return false;
    }
  }

  public final Map<String, PendingLoad> pendingLoads = new HashMap<>();
  public final Map<String, LoadState> loadStates = new HashMap<>();
  public final AdStore adStore = new AdStore();

  public static String buildKey(String callId, String tag) {
    return callId + "/" + tag;
  }

  public static JSObject createEventData(String adUnitId, String adType, String adTag) {
    JSObject data = new JSObject();
    data.put("adUnitId", adUnitId);
    data.put("adType", adType);
    data.put("adTag", adTag);
    return data;
  }

  public void dispatch(String event, JSObject data) {
    notifyListeners(event, data);
  }

  /** Forgets the load and the ad state of the id, so their callbacks are ignored. */
  public void clear(String key) {
    pendingLoads.remove(key);
    loadStates.remove(key);
  }

  /** Removes and destroys the stored ad of the id. */
  public void dispose(String key) {
    NativeAd ad = adStore.ads.remove(key);
    if (ad != null) {
      ad.destroy();
    }
  }

  /** {adUnitId, adType, adTag, feedId}: resolves once the ad is stored, or rejects when it fails to load. */
  @PluginMethod
  public void load(PluginCall call) {
    String adUnitId = call.getString("adUnitId", null);
    String adType = call.getString("adType", "native");
    String adTag = call.getString("adTag", "");
    String feedId = call.getString("feedId", "");
    String loadId = buildKey(feedId, adTag);
    PendingLoad pending = new PendingLoad(call, feedId);
    AtomicBoolean completed = new AtomicBoolean();
    // Overwriting the entry here invalidates any earlier load of the same id, because that load's
    // callback compares against the instance stored now.
    pendingLoads.put(loadId, pending);
    NativeAdListener listener = new NativeAdListener(this, loadId, pending, adUnitId, adType, adTag, completed);
    NativeAd.load(getContext(), adUnitId, listener, ad -> {
      // Identity check, not equals: the ad of a stale or cleared load is destroyed instead of
      // being stored.
      if (pendingLoads.get(loadId) != pending) {
        ad.destroy();
        return;
      }
      pendingLoads.remove(loadId);
      // Destroys any ad already stored under this id before the new one takes its place.
      dispose(loadId);
      adStore.ads.put(loadId, ad);
      loadStates.put(loadId, new LoadState(pending.token));
      // The same flag is handed to the listener, and only the first successful compareAndSet
      // resolves the call here.
      if (completed.compareAndSet(false, true)) {
        call.resolve(createEventData(adUnitId, adType, adTag));
      }
    });
  }

  /** {feedId, adUnitId, tag}: destroys the ad of that load when it is of that ad unit. */
  @PluginMethod
  public void destroy(PluginCall call) {
    new Handler(Looper.getMainLooper()).post(new u_2(this, call.getString("feedId", ""),
        call.getString("adUnitId", null), call.getString("tag", ""), call, 5));
  }
}

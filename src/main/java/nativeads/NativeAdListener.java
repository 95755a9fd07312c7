/*
 * Relays ad lifecycle callbacks for one load request to the plugin as named events carrying the ad
 * unit, type and tag. A failure is acted on only while this listener's PendingLoad is still the
 * one registered under loadId in pendingLoads. It then removes that entry, dispatches a failure
 * event and rejects the call at most once through the completed flag. Closed, opened, impression
 * and clicked callbacks go through sendEvent, which forwards them only when the LoadState stored
 * under loadId holds this load's token.
 */
package nativeads;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import ads.AdError;
import ads.AdListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeAdListener extends AdListener {
  public final String adTag;
  public final String adType;
  public final String adUnitId;
  public final AtomicBoolean completed;
  public final PendingLoad pendingLoad;
  public final NativeAdPlugin plugin;
  public final String loadId;

  public NativeAdListener(NativeAdPlugin plugin, String loadId, PendingLoad pendingLoad, String adUnitId, String adType, String adTag, AtomicBoolean completed) {
    this.plugin = plugin;
    this.loadId = loadId;
    this.pendingLoad = pendingLoad;
    this.adUnitId = adUnitId;
    this.adType = adType;
    this.adTag = adTag;
    this.completed = completed;
  }

  @Override
  public final void onAdClosed() {
    sendEvent("nativeAdClosed");
  }

  @Override
  public final void onAdFailed(AdError error) {
    int code = error.code;
    String message = error.message;
    NativeAdPlugin plugin = this.plugin;
    Object currentPending = plugin.pendingLoads.get(this.loadId);
    PendingLoad pendingLoad = this.pendingLoad;
    // Ignore failures of loads that were superseded or already finished
    if (currentPending != pendingLoad) {
      return;
    }
    // Once the entry is removed, a repeated failure callback finds null here, fails the identity
    // check and returns.
    plugin.pendingLoads.remove(this.loadId);
    String adUnitId = this.adUnitId;
    String adType = this.adType;
    String adTag = this.adTag;
    // The same object serves as the event payload and the rejection data, so both carry code and
    // message beside the ad fields.
    JSObject eventData = NativeAdPlugin.createEventData(adUnitId, adType, adTag);
    eventData.put("code", code);
    eventData.put("message", message);
    plugin.dispatch("nativeAdFailedToLoad", eventData);
    // Reject the call only once
    if (this.completed.compareAndSet(false, true)) {
      PluginCall call = pendingLoad.call;
      // The numeric code is passed as its decimal string; for example, 3 becomes "3".
      call.reject(message, String.valueOf(code), null, eventData);
    }
  }

  @Override
  public final void onAdImpression() {
    sendEvent("nativeAdImpression");
  }

  @Override
  public final void onAdOpened() {
    sendEvent("nativeAdOpened");
  }

  public final void sendEvent(String name) {
    Object obj = this.pendingLoad.token;
    NativeAdPlugin plugin = this.plugin;
    LoadState loadState = plugin.loadStates.get(this.loadId);
    // Only forward events for the ad that is currently loaded for this id
    if ((loadState != null ? loadState.token : null) != obj) {
      return;
    }
    plugin.dispatch(name, NativeAdPlugin.createEventData(this.adUnitId, this.adType, this.adTag));
  }

  @Override
  public final void onAdClicked() {
    sendEvent("nativeAdClicked");
  }
}

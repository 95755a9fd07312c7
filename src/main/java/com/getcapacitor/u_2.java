/*
 * Holds one deferred action, chosen by kind, with the up to five values it needs, and runs it
 * later as a Runnable. The actions are: forward four strings to the Cordova plugin manager, load
 * or show an app open ad, time out a wait for a banner's parent, show an interstitial, rewarded or
 * rewarded interstitial ad, or dispose a stored native ad. The constructors only store values. run
 * casts each field to the type its kind expects, so a caller must pair kind with matching field
 * contents, or run throws ClassCastException. Kinds 1 and 2 share AppOpenAdManager.slots, whose
 * loading and showing flags keep one ad unit from being loaded or shown twice at once.
 */
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import activity.HostActivity;
import adplugin.AdPluginHandle;
import appopen.AppOpenAction;
import appopen.AppOpenAd;
import appopen.AppOpenAdManager;
import appopen.AppOpenAdSlot;
import appopen.AppOpenContentCallback;
import appopen.AppOpenFailureAction;
import appopen.AppOpenLoadCallback;
import appopen.AppOpenLoadingAction;
import appopen.AppOpenShowAction;
import banner.BannerCallback;
import banner.BannerExecutor;
import events.EventEmitter;
import executor.AdExecutor;
import fullscreen.ContentCallback;
import handlers.CallHandler;
import interstitial.FullScreenCallbacks;
import interstitial.InterstitialEventBridge;
import interstitial.InterstitialExecutor;
import nativeads.NativeAdPlugin;
import request.LoadRequest;
import request.RequestBuilder;
import rewarded.RewardedAd;
import rewarded.RewardedEventBridge;
import rewarded.RewardedExecutor;
import rewardedinterstitial.RewardedInterstitialAd;
import rewardedinterstitial.RewardedInterstitialEventBridge;
import rewardedinterstitial.RewardedInterstitialExecutor;
import showable.ShowableAd;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Objects;

public final class u_2 implements Runnable {
    /**
     * Kinds 0 to 6 each have their own branch in run; any other value runs the rewarded
     * interstitial branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Declared Serializable so it can hold either a String or the boolean[] flag used by kind 3,
     * since Java arrays are Serializable.
     */
    public final Serializable name;
    public final Object payload;
    public final Object callback;
    public final Object call;

    /**
     * Stores the executor in target, the ad in payload, the handle in callback and the id in name,
     * the layout read by kinds 4, 6 and the default branch.
     */
    public u_2(AdExecutor executor, Object ad, AdPluginHandle handle, String id, PluginCall pluginCall, int kind) {
        this.kind = kind;
        this.target = executor;
        this.payload = ad;
        this.callback = handle;
        this.name = id;
        this.call = pluginCall;
    }

    @Override // java.lang.Runnable
    public void run() {
        // kind selects which deferred action runs; the fields hold a different set of values for each kind
        switch (this.kind) {
            case 0:
                MessageHandler handler = (MessageHandler) this.target;
                String first = (String) this.name;
                String second = (String) this.payload;
                String third = (String) this.callback;
                String fourth = (String) this.call;
                handler.cordovaPluginManager.exec(first, second, third, fourth);
                return;
            case 1:
                AppOpenAdManager manager = (AppOpenAdManager) this.target;
                String adUnitId = (String) this.name;
                Context ctx = (Context) this.payload;
                AdPluginHandle handle = (AdPluginHandle) this.callback;
                PluginCall call = (PluginCall) this.call;
                // Gets or creates the slot for this ad unit, so later loads and shows of the same
                // id find the same slot and its flags.
                LinkedHashMap map = manager.slots;
                Object obj = map.get(adUnitId);
                if (obj == null) {
                    obj = new AppOpenAdSlot(adUnitId);
                    map.put(adUnitId, obj);
                }
                AppOpenAdSlot slot = (AppOpenAdSlot) obj;
                // Fails with NullPointerException before any action is built or a load is started.
                Objects.requireNonNull(ctx);
                AppOpenAction loadedAction = new AppOpenAction(manager, adUnitId, handle, call, 0);
                AppOpenLoadingAction loadingAction = new AppOpenLoadingAction(call, handle);
                AppOpenFailureAction failureAction = new AppOpenFailureAction(adUnitId, handle);
                // There are three outcomes. A loaded ad runs the loaded action at once. A load
                // already in flight runs the loading action with null and sends no second request.
                // Otherwise a new load starts.
                if (slot.ad != null) {
                    loadedAction.invoke();
                    return;
                } else if (slot.loading) {
                    loadingAction.invoke(null);
                    return;
                } else {
                    // The flag is set before AppOpenAd.load, so a second run for the same ad unit
                    // takes the loading branch instead of sending a duplicate request.
                    slot.loading = true;
                    RequestBuilder builder = new RequestBuilder(0);
                    LoadRequest request = new LoadRequest(builder);
                    // The load callback receives the slot and all three actions, so the slot's
                    // state and the plugin call are settled when the load finishes.
                    AppOpenLoadCallback loadCallback = new AppOpenLoadCallback(slot, loadedAction, failureAction, loadingAction);
                    AppOpenAd.load(ctx, slot.adUnitId, request, loadCallback);
                    return;
                }
            case 2:
                // Kind 2 has its own field layout, which is filled only by the five-argument
                // constructor at the end of the class.
                String showAdUnitId = (String) this.name;
                AppOpenAdManager showManager = (AppOpenAdManager) this.target;
                PluginCall call2 = (PluginCall) this.payload;
                HostActivity activity = (HostActivity) this.callback;
                AdPluginHandle handle2 = (AdPluginHandle) this.call;
                AppOpenAdSlot showSlot = null;
                // A null ad unit id skips the lookup, leaves showSlot null and ends in the reject
                // below.
                if (showAdUnitId != null) {
                    showSlot = (AppOpenAdSlot) showManager.slots.get(showAdUnitId);
                }
                if (showSlot != null) {
                    AppOpenAd loadedAd = showSlot.ad;
                    if (loadedAd != null) {
                        EventEmitter emitter = new EventEmitter(1, handle2);
                        AppOpenAction shownAction = new AppOpenAction(showManager, showAdUnitId, handle2, call2, 1);
                        AppOpenShowAction showAction = new AppOpenShowAction(showManager, showAdUnitId, handle2, call2);
                        // An ad that is already showing is not shown again; the show action is
                        // invoked with null instead.
                        if (!(loadedAd == null) && !showSlot.showing) {
                            showSlot.showing = true;
                            AppOpenContentCallback fc = new AppOpenContentCallback(emitter, showSlot, shownAction, showAction);
                            // The content callback is attached before show so that events raised
                            // while the ad is on screen reach the emitter and the slot.
                            loadedAd.ad.contentCallback = fc;
                            loadedAd.show(activity);
                            return;
                        }
                        showAction.invoke(null);
                        return;
                    }
                }
                // Reached when no slot exists for the id or the slot holds no loaded ad.
                call2.reject("App Open Ad is not loaded", null, null, null);
                return;
            case 3:
                BannerExecutor bannerExecutor = (BannerExecutor) this.target;
                boolean[] resolved = (boolean[]) this.name;
                View bannerView = (ViewGroup) this.payload;
                ViewTreeObserver.OnGlobalLayoutListener[] fallbackHolder = (ViewTreeObserver.OnGlobalLayoutListener[]) this.callback;
                BannerCallback callback = (BannerCallback) this.call;
                Objects.requireNonNull(bannerExecutor);
                // The flag is a one-element array so it can be shared by reference. Once it is
                // true, this run does nothing; if this run sets it first, the banner wait ends as
                // a failure.
                if (!resolved[0]) {
                    resolved[0] = true;
                    ViewTreeObserver.OnGlobalLayoutListener fallback = fallbackHolder[0];
                    ViewTreeObserver observer = bannerView.getViewTreeObserver();
                    // Calling a ViewTreeObserver that is no longer alive throws
                    // IllegalStateException, so the listener is removed only from a live observer.
                    if (observer.isAlive()) {
                        observer.removeOnGlobalLayoutListener(fallback);
                    }
                    String logTag = bannerExecutor.tag;
                    Log.w(logTag, "Banner parent never appeared within 5000ms");
                    // Reports failure to the banner callback after the warning is logged.
                    callback.accept(Boolean.FALSE);
                    return;
                }
                return;
            case 4:
                InterstitialExecutor interstitialExecutor = (InterstitialExecutor) this.target;
                ShowableAd ad = (ShowableAd) this.payload;
                AdPluginHandle handle3 = (AdPluginHandle) this.callback;
                String state = (String) this.name;
                PluginCall call3 = (PluginCall) this.call;
                Objects.requireNonNull(interstitialExecutor);
                // An exception from setting the callback, from show, or from resolve is caught and
                // reported through reject with its localized message.
                try {
                    InterstitialEventBridge bridge = InterstitialEventBridge.INSTANCE;
                    FullScreenCallbacks stateCallbacks = new FullScreenCallbacks(state, 0);
                    ad.setContentCallback(new ContentCallback(bridge, handle3, stateCallbacks));
                    // The ad is shown on whatever Activity the executor's provider returns at this
                    // moment.
                    ad.show((Activity) interstitialExecutor.activityProvider.get());
                    // The call is resolved as soon as show returns, not when the ad is dismissed.
                    call3.resolve();
                    return;
                } catch (Exception e) {
                    call3.reject(e.getLocalizedMessage(), null, e, null);
                    return;
                }
            case 5:
                NativeAdPlugin nativeAdPlugin = (NativeAdPlugin) this.target;
                String capacitorCallId = (String) this.name;
                String adUnitId2 = (String) this.payload;
                String tag = (String) this.callback;
                PluginCall capacitorCall = (PluginCall) this.call;
                // The stored ad is cleared and disposed only when it matches both this call id and
                // this ad unit. resolve is called on the call either way.
                if (nativeAdPlugin.adStore.matches(capacitorCallId, adUnitId2)) {
                    // The key is built from the call id and tag, not from the ad unit id used in
                    // the match above.
                    String key = NativeAdPlugin.buildKey(capacitorCallId, tag);
                    nativeAdPlugin.clear(key);
                    nativeAdPlugin.dispose(key);
                }
                capacitorCall.resolve();
                return;
            case 6:
                RewardedExecutor rewardedExecutor = (RewardedExecutor) this.target;
                RewardedAd rewardedAd = (RewardedAd) this.payload;
                AdPluginHandle handle5 = (AdPluginHandle) this.callback;
                String adUnitId3 = (String) this.name;
                PluginCall call5 = (PluginCall) this.call;
                Objects.requireNonNull(rewardedExecutor);
                FullScreenCallbacks callbacks = new FullScreenCallbacks(adUnitId3, 1);
                RewardedEventBridge bridge2 = RewardedEventBridge.INSTANCE;
                ContentCallback contentCallback = new ContentCallback(bridge2, handle5, callbacks);
                // The callback is set on the inner ad object before show, so full-screen events
                // are routed through RewardedEventBridge with this ad unit id.
                rewardedAd.ad.contentCallback = contentCallback;
                // The plugin call is not settled here; it is passed to a CallHandler together with
                // the handle.
                rewardedAd.show((Activity) rewardedExecutor.activityProvider.get(), new CallHandler(8, handle5, call5));
                return;
            default:
                RewardedInterstitialExecutor rewardedInterstitialExecutor = (RewardedInterstitialExecutor) this.target;
                RewardedInterstitialAd rewardedInterstitialAd = (RewardedInterstitialAd) this.payload;
                AdPluginHandle handle6 = (AdPluginHandle) this.callback;
                String adUnitId4 = (String) this.name;
                PluginCall call6 = (PluginCall) this.call;
                Objects.requireNonNull(rewardedInterstitialExecutor);
                FullScreenCallbacks callbacks2 = new FullScreenCallbacks(adUnitId4, 2);
                RewardedInterstitialEventBridge bridge3 = RewardedInterstitialEventBridge.INSTANCE;
                ContentCallback contentCallback2 = new ContentCallback(bridge3, handle6, callbacks2);
                // This matches the rewarded branch but uses the rewarded interstitial bridge and
                // type 2 for FullScreenCallbacks.
                rewardedInterstitialAd.ad.contentCallback = contentCallback2;
                rewardedInterstitialAd.show((Activity) rewardedInterstitialExecutor.activityProvider.get(), new CallHandler(11, handle6, call6));
                return;
        }
    }

    /**
     * The general constructor, in target, name, payload, callback, call order, used for kinds 0,
     * 1, 3 and 5.
     */
    public u_2(Object target, Serializable name, Object payload, Object callback, Object call, int kind) {
        this.kind = kind;
        this.target = target;
        this.name = name;
        this.payload = payload;
        this.callback = callback;
        this.call = call;
    }

    /**
     * Fixes kind at 2 and maps the values to a different layout: payload gets the call, callback
     * gets the activity and call gets the handle, which is how the kind 2 branch reads them.
     */
    public u_2(String adUnitId, AppOpenAdManager manager, PluginCall pluginCall, HostActivity activity, AdPluginHandle handle) {
        this.kind = 2;
        this.name = adUnitId;
        this.target = manager;
        this.payload = pluginCall;
        this.callback = activity;
        this.call = handle;
    }
}

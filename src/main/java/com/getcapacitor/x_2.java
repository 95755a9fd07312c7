/*
 * Delivers the result of an activity launch back to whoever started it. A result code is turned
 * into an optional Uri array for a WebView ValueCallback. Permission results are recorded and then
 * passed to a plugin method found by reflection. Other activity results are handed to
 * Plugin.triggerActivityCallback. The permission path takes the oldest saved call id for the
 * plugin's handle, stores a state for each denied permission in the "PluginPermStates"
 * preferences, and then either rejects the call for permissions missing from the manifest or
 * invokes the callback method with that call.
 */
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import activity.HostActivity;
import permissions.PermissionChecks;
import result.ActivityResultCallback;
import result.ActivityResultData;
import result.ResultCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Serves two roles. As a ResultCallback, holder is a Uri and method is a ValueCallback. As an
 * ActivityResultCallback, type 0 handles a permission result and any other type passes an activity
 * result on to Plugin.triggerActivityCallback.
 */
public final class x_2 implements ResultCallback, ActivityResultCallback {
    public final int type;
    public final Object holder;
    public final Object method;

    /**
     * Nothing checks that the two objects match the kind or the interface method that will be
     * called; a mismatch fails with ClassCastException.
     */
    public x_2(int kind, Object first, Object second) {
        this.type = kind;
        this.holder = first;
        this.method = second;
    }

    @Override // result.ResultCallback
    public void onResult(ActivityResultData result) {
        Uri uri = (Uri) this.holder;
        ValueCallback valueCallback = (ValueCallback) this.method;
        Uri[] uris = null;
        // Only RESULT_OK yields a one-element array holding the captured Uri. Cancel or any other
        // code passes null to the ValueCallback.
        if (result.resultCode == Activity.RESULT_OK) {
            uris = new Uri[]{uri};
        }
        valueCallback.onReceiveValue(uris);
    }

    @Override // result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        switch (this.type) {
            case 0:
                Plugin plugin = (Plugin) this.holder;
                Method method = (Method) this.method;
                Map<String, Boolean> results = (Map) obj;
                Bridge bridge = plugin.bridge;
                String handleId = plugin.handle.id;
                LinkedList<String> callIds = bridge.savedPermissionCallIds.get(handleId);
                // poll removes the head of the list, so each permission result takes one saved
                // call id in first-in, first-out order. A missing or empty list gives a null id,
                // and therefore a null savedCall.
                String callId = callIds == null ? null : callIds.poll();
                PluginCall savedCall = callId == null ? null : bridge.savedCalls.get(callId);
                HostActivity activity = plugin.bridge.activity;
                boolean hasDefinedPermissions = true;
                SharedPreferences prefs = activity.getSharedPreferences("PluginPermStates", Context.MODE_PRIVATE);
                for (Map.Entry<String, Boolean> entry : results.entrySet()) {
                    String perm = entry.getKey();
                    // A granted permission has any stored state removed, and the editor is opened
                    // only when such a state exists.
                    if (entry.getValue().booleanValue()) {
                        String stored = prefs.getString(perm, null);
                        if (stored != null) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.remove(perm);
                            edit.apply();
                        }
                    } else {
                        SharedPreferences.Editor edit2 = prefs.edit();
                        int sdkInt = Build.VERSION.SDK_INT;
                        boolean showRationale;
                        // Before API 33, POST_NOTIFICATIONS is always recorded as "denied" without
                        // asking for a rationale. The checks run in order: notifications below 33,
                        // then API 32 and up, then API 31, then older versions.
                        if (sdkInt < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", perm)) {
                            showRationale = false;
                        } else if (sdkInt >= Build.VERSION_CODES.S_V2) {
                            showRationale = activity.shouldShowRequestPermissionRationale(perm);
                        } else if (sdkInt == Build.VERSION_CODES.S) {
                            // On API 31 the rationale check is looked up on PackageManager by reflection
                            try {
                                PackageManager packageManager = activity.getApplication().getPackageManager();
                                Class[] parameterTypes = {String.class};
                                showRationale = (Boolean) PackageManager.class.getMethod("shouldShowRequestPermissionRationale", parameterTypes)
                                        .invoke(packageManager, perm);
                            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                                // If the reflective lookup or call fails, the Activity's own
                                // rationale check is used instead.
                                showRationale = activity.shouldShowRequestPermissionRationale(perm);
                            }
                        } else {
                            showRationale = activity.shouldShowRequestPermissionRationale(perm);
                        }
                        // Stores "prompt-with-rationale" when the system would show a rationale;
                        // otherwise stores "denied".
                        if (showRationale) {
                            edit2.putString(perm, "prompt-with-rationale");
                        } else {
                            edit2.putString(perm, "denied");
                        }
                        edit2.apply();
                    }
                }
                Set<String> keys = results.keySet();
                String[] permissions = keys.toArray(new String[0]);
                // The flag stays true only if every requested permission is declared. An empty
                // result map leaves it true.
                for (String permission : permissions) {
                    hasDefinedPermissions = hasDefinedPermissions && PermissionChecks.isDeclared(activity, permission);
                }
                if (!hasDefinedPermissions) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Missing the following permissions in AndroidManifest.xml:\n");
                    Set<String> keys2 = results.keySet();
                    String[] requested = keys2.toArray(new String[0]);
                    String[] missing = PermissionChecks.getUndeclared(activity, requested);
                    int length = missing.length;
                    for (int i = 0; i < length; i++) {
                        String p = missing[i];
                        sb.append(p + "\n");
                    }
                    // After this reject the flag is still false, so the callback method below is
                    // not invoked.
                    savedCall.reject(sb.toString(), null, null, null);
                }
                if (hasDefinedPermissions) {
                    try {
                        // setAccessible lets a non-public callback method be invoked. A failure is
                        // printed and rejects the call.
                        method.setAccessible(true);
                        // The saved call is passed as the method's only argument, and the plugin
                        // is the receiver.
                        method.invoke(plugin, savedCall);
                        return;
                    } catch (IllegalAccessException | InvocationTargetException ex) {
                        ex.printStackTrace();
                        // Any failure to invoke the method is printed and then sent to the saved
                        // call as a rejection with the exception attached.
                        savedCall.reject(ex.toString(), null, ex, null);
                        return;
                    }
                }
                return;
            default:
                // Any non-zero type treats obj as ActivityResultData and passes it on with the
                // stored plugin and method.
                Plugin.triggerActivityCallback((Plugin) this.holder, (Method) this.method, (ActivityResultData) obj);
                return;
        }
    }
}

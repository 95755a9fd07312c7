/*
 * Prepares the host before its own onCreate runs: five plugin classes are registered,
 * JokerUpdatePlugin resolves the bundle and supplies the route processor, and the games SDK is
 * initialized with the application.
 */
package love.qipai.joker;

import android.os.Bundle;

import activity.HostActivity;
import adplugin.AdPluginHandle;
import games.PlayGamesSdkInit;
import nativeads.NativeAdPlugin;

/** The app's start: registers the plugins, picks the bundle to serve, then creates the bridge. */
public class MainActivity extends HostActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    registerPlugin(JokerUpdatePlugin.class);
    registerPlugin(JokerBillingPlugin.class);
    registerPlugin(JokerGamesPlugin.class);
    registerPlugin(NativeAdPlugin.class);
    registerPlugin(AdPluginHandle.class);
    JokerUpdatePlugin.resolve(this);
    setRouteProcessor(JokerUpdatePlugin.routes());
    PlayGamesSdkInit.initialize(getApplication());
    // Called last, so the bridge is built with every plugin and the resolved routes already in
    // place.
    super.onCreate(savedInstanceState);
  }
}

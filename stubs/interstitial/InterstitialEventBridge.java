// Stand-in for the ads plugin's interstitialAd event names.
package interstitial;

import fullscreen.EventBridge;

public final class InterstitialEventBridge extends EventBridge {
    public static final InterstitialEventBridge INSTANCE = new InterstitialEventBridge();

    private InterstitialEventBridge() {
        super("interstitialAd");
    }
}

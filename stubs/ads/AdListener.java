// Stand-in for the ads SDK's ad listener, also taken as the full-screen content callback.
package ads;

/**
 * The SDK's AdListener has empty default bodies; here every method is abstract.
 */
public abstract class AdListener {
    /** Closed (dismissed). */
    public abstract void onAdClosed();

    /** Failed to load or to show. */
    public abstract void onAdFailed(AdError error);

    /** Impression. */
    public abstract void onAdImpression();

    /** Opened (shown). */
    public abstract void onAdOpened();

    /** Clicked. */
    public abstract void onAdClicked();
}

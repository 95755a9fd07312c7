// Stand-in for the ads plugin's app-open slot: the loaded ad of one ad unit id and its state.
package appopen;

public class AppOpenAdSlot {
    public final String adUnitId;
    public AppOpenAd ad;
    public boolean loading;
    public boolean showing;

    public AppOpenAdSlot(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}

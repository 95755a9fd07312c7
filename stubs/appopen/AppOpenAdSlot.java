// Stand-in for the ads plugin's app-open slot: the loaded ad of one ad unit id and its state.
package appopen;

import com.google.android.gms.internal.ads.yi;

public class AppOpenAdSlot {
    public final String adUnitId;
    public yi ad;
    public boolean loading;
    public boolean showing;

    public AppOpenAdSlot(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}

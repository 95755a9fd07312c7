// Stand-in for the ads plugin's banner executor: the banner is shown once its view has a laid-out
// parent; case 3 of com.getcapacitor.u_2 gives up after 5000 ms.
package banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.getcapacitor.PluginCall;
import com.getcapacitor.u_2;

import adplugin.AdPluginHandle;

public class BannerExecutor {
    public final String tag = "AdMob.Banner";
    private final AdPluginHandle plugin;

    public BannerExecutor(AdPluginHandle plugin) {
        this.plugin = plugin;
    }

    public void show(PluginCall call, String adUnitId) {
        Activity activity = plugin.getActivity();
        FrameLayout bannerView = new FrameLayout(activity);
        boolean[] resolved = {false};
        ViewTreeObserver.OnGlobalLayoutListener[] listener = new ViewTreeObserver.OnGlobalLayoutListener[1];
        BannerCallback shown = new BannerCallback(plugin, call, adUnitId);
        listener[0] = () -> {
            if (!resolved[0] && bannerView.getParent() != null && bannerView.isShown()) {
                resolved[0] = true;
                bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(listener[0]);
                shown.accept(Boolean.TRUE);
            }
        };
        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(listener[0]);
        activity.addContentView(bannerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        new Handler(Looper.getMainLooper()).postDelayed(new u_2(this, resolved, bannerView, listener, shown, 3), 5000);
    }
}

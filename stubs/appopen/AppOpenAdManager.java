// Stand-in for the ads plugin's app-open manager: one slot per ad unit id.
package appopen;

import java.util.LinkedHashMap;

public class AppOpenAdManager {
    public final LinkedHashMap<String, AppOpenAdSlot> slots = new LinkedHashMap<>();
}

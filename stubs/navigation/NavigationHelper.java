// Stand-in for the interstitial ad shown when a screen is left: no ad is ever shown.
package navigation;

import android.app.Activity;

public class NavigationHelper {
    public static void onBack(Activity activity) {
    }
}

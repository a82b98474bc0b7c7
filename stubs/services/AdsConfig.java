// Stand-in for the ads configuration service (not rebuilt): nothing to configure without an ad network.
package services;

import android.content.Context;

public abstract class AdsConfig {
    public static void init(Context context) {
    }
}

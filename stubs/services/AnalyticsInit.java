// Stand-in for the analytics/crash reporting start-up (not rebuilt): nothing is reported.
package services;

import android.content.Context;

public abstract class AnalyticsInit {
    public static void init(Context context) {
    }
}

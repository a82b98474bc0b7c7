// Stand-in for the ad-click analytics counter (not rebuilt): counts events in memory.
package tracking;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AdTracker {
    public static final AtomicInteger clicks = new AtomicInteger();

    public static void track(int event) {
        if (event == 1) clicks.incrementAndGet();
    }
}

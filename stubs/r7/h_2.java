// Stand-in for Fetch2's FetchConfiguration (not served): the settings the app's download store is built with.
package r7;

import android.content.Context;

public class h_2 {
    final Context context;
    final boolean autoRetry;
    final boolean logging;
    final b_2 notificationManager;
    final int concurrentLimit;
    final String namespace;

    private h_2(a_2 builder) {
        context = builder.context;
        autoRetry = builder.autoRetry;
        logging = builder.logging;
        notificationManager = builder.notificationManager;
        concurrentLimit = builder.concurrentLimit;
        namespace = builder.namespace;
    }

    /** FetchConfiguration.Builder */
    public static class a_2 {
        private final Context context;
        private boolean autoRetry;
        private boolean logging;
        private b_2 notificationManager;
        private int concurrentLimit = 1;
        private String namespace = "LibGlobalFetchLib";

        public a_2(Context context) {
            this.context = context.getApplicationContext();
        }

        /** enableRetryOnNetworkGain */
        public a_2 c(boolean enabled) {
            autoRetry = enabled;
            return this;
        }

        /** enableLogging */
        public a_2 b(boolean enabled) {
            logging = enabled;
            return this;
        }

        /** setNotificationManager */
        public a_2 f(b_2 manager) {
            notificationManager = manager;
            return this;
        }

        /** setDownloadConcurrentLimit */
        public a_2 d(int limit) {
            concurrentLimit = limit;
            return this;
        }

        /** setNamespace */
        public a_2 e(String namespace) {
            this.namespace = namespace;
            return this;
        }

        /** build */
        public h_2 a() {
            return new h_2(this);
        }
    }
}

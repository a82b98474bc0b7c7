// Stand-in for Fetch2's FetchConfiguration (not served): the settings the app's download store is built with.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    final Context context;
    final boolean autoRetry;
    final boolean logging;
    final DefaultFetchNotificationManager notificationManager;
    final int concurrentLimit;
    final String namespace;

    private FetchConfiguration(Builder builder) {
        context = builder.context;
        autoRetry = builder.autoRetry;
        logging = builder.logging;
        notificationManager = builder.notificationManager;
        concurrentLimit = builder.concurrentLimit;
        namespace = builder.namespace;
    }

    public static class Builder {
        private final Context context;
        private boolean autoRetry;
        private boolean logging;
        private DefaultFetchNotificationManager notificationManager;
        private int concurrentLimit = 1;
        private String namespace = "LibGlobalFetchLib";

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder enableRetryOnNetworkGain(boolean enabled) {
            autoRetry = enabled;
            return this;
        }

        public Builder enableLogging(boolean enabled) {
            logging = enabled;
            return this;
        }

        public Builder setNotificationManager(DefaultFetchNotificationManager manager) {
            notificationManager = manager;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}

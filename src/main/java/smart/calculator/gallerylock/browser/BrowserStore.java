package smart.calculator.gallerylock.browser;

import com.tonyodev.fetch2.DefaultFetchNotificationManager;
import com.tonyodev.fetch2.Fetch;

import smart.calculator.gallerylock.other.MyApplication;

/**
 * Returns Fetch.Impl.getDefaultInstance() for every namespace, so the namespace does not change the result.
 */
public final class BrowserStore extends DefaultFetchNotificationManager {
    BrowserStore(MyApplication application) {
        super(application);
    }

    @Override
    public Fetch getFetchInstanceForNamespace(String namespace) {
        return Fetch.Impl.getDefaultInstance();
    }
}

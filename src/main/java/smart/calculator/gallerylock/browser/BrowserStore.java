package smart.calculator.gallerylock.browser;

import kotlin.jvm.internal.Intrinsics;

import r7.b_2;
import r7.g_2;

import smart.calculator.gallerylock.other.MyApplication;

/**
 * Returns g_2.a.a() for every namespace, so the namespace does not change the result.
 */
public final class BrowserStore extends b_2 {
    BrowserStore(MyApplication application) {
        super(application);
        Intrinsics.checkNotNull(application);
    }

    @Override
    public g_2 a(String namespace) {
        Intrinsics.checkNotNullParameter(namespace, "namespace");
        return g_2.a.a();
    }
}

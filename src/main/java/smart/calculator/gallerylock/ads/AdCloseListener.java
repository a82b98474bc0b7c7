package smart.calculator.gallerylock.ads;

/**
 * Told when the user comes back from an ad they opened.
 */
public interface AdCloseListener {
    void onAdClosed();
}

// Stand-in for the ads SDK's ad listener (not rebuilt).
package admob;

public abstract class AdListener {
    /** ad clicked */
    public void a0() {
    }

    /** ad loaded */
    public void i() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

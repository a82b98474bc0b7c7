// Stand-in for the ads SDK's ad listener (not rebuilt).
package e3;

public abstract class d_2 {
    /** onAdFailedToLoad */
    public void e(m_2 error) {
    }
}

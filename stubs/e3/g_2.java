// Stand-in for the ads SDK's ad request (not rebuilt).
package e3;

public class g_2 {
    public static class a_2 {
        /** build */
        public g_2 g() {
            return new g_2();
        }
    }
}

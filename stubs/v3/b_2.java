// Stand-in for the ads SDK's native ad options (not rebuilt).
package v3;

public class b_2 {
    public static class a_2 {
        /** build */
        public b_2 a() {
            return new b_2();
        }
    }
}

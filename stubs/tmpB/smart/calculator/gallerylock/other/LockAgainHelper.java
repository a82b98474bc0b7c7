// TEMPORARY, issue-B branch only: stands in for LockAgainHelper until issue F lands; drop on merge.
package smart.calculator.gallerylock.other;

public class LockAgainHelper {
    public static void setSkipCount(int i) {
    }
}

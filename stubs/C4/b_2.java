// Stand-in for the Play in-app review service (not rebuilt): the review info.
package C4;

public class b_2 {
}

package smart.calculator.gallerylock.patternView;

import java.util.List;

public abstract class PatternUtils {

    /**
     * One digit per dot, numbered row by row from 0: an L down the left side and along the bottom is "03678".
     */
    public static String toPatternString(PatternLockView view, List<PatternLockView.PatternDot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.PatternDot dot : pattern) {
            builder.append(dot.getRow() * view.getDotCount() + dot.getColumn());
        }
        return builder.toString();
    }
}

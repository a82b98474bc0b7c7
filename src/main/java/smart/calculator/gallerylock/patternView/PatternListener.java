package smart.calculator.gallerylock.patternView;

import java.util.List;

/**
 * Follows a pattern being drawn on a {@link PatternLockView}.
 */
public interface PatternListener {

    void onPatternStart();

    void onPatternChanged(List<PatternLockView.PatternDot> pattern);

    void onPatternDetected(List<PatternLockView.PatternDot> pattern);

    void onPatternCleared();
}

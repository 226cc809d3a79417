package ixmetec.chronicbrowser;

/**
 * How exactly a phase's ends are known (historyphases.precision): an end that is not exact is
 * drawn fading out.
 */
public enum PhasePrecision {
    EXACT, LEFT_NOT_EXACT, RIGHT_NOT_EXACT, BOTH_NOT_EXACT
}

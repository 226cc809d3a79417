package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.PhasePrecision;

/** This class translates from the information written in the sqlite database 
 *  to the representation of the phase precision.
 *
 */
public class DbToPhaseTransformer {
    /**
     * Values that are not recognised map to EXACT. A null argument throws NullPointerException
     * from the String switch.
     */
    public static PhasePrecision getPhasePrecision (String phasePrecision) {
        switch (phasePrecision) {
            case "ungenau":
                return PhasePrecision.BOTH_NOT_EXACT;
            case "rungenau":
                return PhasePrecision.RIGHT_NOT_EXACT;
            case "lungenau":
                return PhasePrecision.LEFT_NOT_EXACT;
            case "genau":
            default:
                return PhasePrecision.EXACT;
        }
    }
}

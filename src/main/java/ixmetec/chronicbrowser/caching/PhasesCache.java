/*
 * Serializable holder that pairs a string identifier with a list of Phase objects, so a set of
 * phases can be stored and restored as one unit.
 */
package ixmetec.chronicbrowser.caching;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.model.Phase;

public class PhasesCache implements Serializable {
    /**
     * Fixed version id, so objects written earlier still deserialize.
     */
    private static final long serialVersionUID = 1L;
    String sIdentifier = "";
    List<Phase> alPhases = new ArrayList<>();

    public PhasesCache() {
    }

    public String getsIdentifier() {
        return sIdentifier;
    }

    public void setsIdentifier(String sIdentifier) {
        this.sIdentifier = sIdentifier;
    }

    public List<Phase> getAlPhases() {
        return alPhases;
    }

    public void setAlPhases(List<Phase> alPhases) {
        this.alPhases = alPhases;
    }


}

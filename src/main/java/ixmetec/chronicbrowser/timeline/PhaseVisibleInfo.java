/*
 * Sorts the phases to draw into an ordinary list and a split list, plus a combined list that
 * receives every added phase in call order. PhaseDrawer draws bars from the two separate lists and
 * titles from the combined one, while maxPhasesInDaterange is only stored and returned.
 */
package ixmetec.chronicbrowser.timeline;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.model.Phase;

public class PhaseVisibleInfo {
    List<Phase> phasesVisible = new ArrayList<>();
    List<Phase> splittedPhasesVisible = new ArrayList<>();
    List<Phase> allPhasesVisible = new ArrayList<>();

	public List<Phase> getAllPhasesVisible() {
		return allPhasesVisible;
	}

	public List<Phase> getSplittedPhasesVisible() {
		return splittedPhasesVisible;
	}

	public List<Phase> getPhasesVisible() {
		return phasesVisible;
	}
	public int getMaxPhasesInDaterange() {
		return maxPhasesInDaterange;
	}
	public void setMaxPhasesInDaterange(int maxPhasesInDaterange) {
		this.maxPhasesInDaterange = maxPhasesInDaterange;
	}
	int maxPhasesInDaterange = 0;

    public void addPhase(Phase selectedPhase) {
        phasesVisible.add(selectedPhase);
        allPhasesVisible.add(selectedPhase);
	}

    public void addSplittedPhase(Phase selectedPhase) {
        splittedPhasesVisible.add(selectedPhase);
        allPhasesVisible.add(selectedPhase);
	}
}

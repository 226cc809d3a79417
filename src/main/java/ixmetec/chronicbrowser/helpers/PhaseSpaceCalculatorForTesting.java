/*
 * IPhaseSpaceCalculator variant that skips all pixel and text measurement. For each phase it sets
 * the body of the existing ONEPHASE range to the phase's own from and to dates. It edits that
 * range in place instead of adding one, so every phase needs a ONEPHASE entry first.
 */
package ixmetec.chronicbrowser.helpers;

import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Phase;

public class PhaseSpaceCalculatorForTesting implements IPhaseSpaceCalculator {

    private float factor = 1f;

    private void setUsedSpaceFromText(Phase phase) {
        VisualDateRange dateDateRange = phase.getTimelineLayout().get(VisualDateRangeType.ONEPHASE);
        HistoryDateRange historyDateRange = dateDateRange.getBody();
        historyDateRange.setDateFrom(phase.getDateFrom());
        historyDateRange.setDateTo(phase.getDateTo());
    }

    @Override
    public void setUsedSpace(List<Phase> phases) {
        for (Phase phase : phases) {
            setUsedSpaceFromText(phase);
        }
    }


}

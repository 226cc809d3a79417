/*
 * Checks the phases held in HistoryData. Phases whose start date is after their end date are
 * removed from the list that HistoryData.getPhases returns. Phases with a negative display row are
 * only logged. In the test version, phases for which PhaseSpaceCalculator.isTextOutOfPhase is true
 * produce logged SQL update statements.
 */
package ixmetec.chronicbrowser.helpers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerConfig;
import ixmetec.chronicbrowser.version.VersionService;

public class ValidationService {

    private PhaseSpaceCalculator phaseSpaceCalculator;

    public ValidationService(TimelinePositionHelper timelinePositionHelper, TimelineArrangerConfig timelineArrangerConfig) {
        this.phaseSpaceCalculator = new PhaseSpaceCalculator(timelinePositionHelper, timelineArrangerConfig);
    }

    public void validateData(){
        // Bad phases are collected first and removed after the loop, because removing from a list
        // while iterating it with for-each can throw ConcurrentModificationException.
        List<Phase> removePhases = new ArrayList<>();
        for (Phase phase : HistoryData.getPhases()) {
            if (phase.getDateFrom().compareTo(phase.getDateTo()) > 0) {
                removePhases.add(phase);
                Log.e("wrong date in phase : ",phase.getTitle());
            }
        }
        HistoryData.getPhases().removeAll(removePhases);

        for (Phase phase : HistoryData.getPhases()) {
            // A negative row is logged but the phase stays in the list.
            if (phase.getDisplayRow() < 0) {
                Log.e("wrong displayRow : ",phase.getTitle() + " " + phase.getDisplayRow());
            }
        }
        logPhaseOptimizations();
    }


    private void logPhaseOptimizations() {
        if (VersionService.isTestVersion()) {
            for (Phase ph : HistoryData.getPhases()) {
                // process phases
                if (phaseSpaceCalculator.isTextOutOfPhase(ph)) {
                    // Single quotes are doubled so the title stays one SQL string literal, e.g.
                    // Rome's Fall becomes 'Rome''s Fall'; titles containing an underscore produce
                    // no statement.
                    String title = ph.getTitle().replace("'", "''");
                    if (!title.contains("_")) {
                        String s = ",update wikiarticles_" + AppProperties.getInstance().getAppLanguage() +
                                " set title = '" + title + "' where type = 1 and title = '" + title + "';";
                        Log.i("optimize_phase : ",s );
                    }
                }
            }
        }
    }
}

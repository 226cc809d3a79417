/*
 * Chooses the timeline arranger settings by app variant. WWII gets 2, .6, .2, .6; the timeline and
 * atlas variants get 1.5, .3, .1, .3; any other variant throws IllegalArgumentException. WWII is
 * checked first, so it wins when several flags hold.
 */
package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerConfig;
import ixmetec.chronicbrowser.version.VersionService;

public class TimelineArrangerConfigFactory {
    public static TimelineArrangerConfig createTimelineArrangerConfig() {
        if (VersionService.isWWII()) {
            return new TimelineArrangerConfig(2f, .6f, .2f, .6f);
        } else if (VersionService.isTimeline() || VersionService.isAtlas()) {
            return new TimelineArrangerConfig(1.5f, .3f, .1f, .3f);
        } else {
            throw new IllegalArgumentException("wrong Appype");
        }
    }
}

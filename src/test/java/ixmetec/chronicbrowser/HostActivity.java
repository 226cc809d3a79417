/*
 * Lets DataLoaderService, UpdateContentService and the map run in tests without MainActivity, by
 * implementing their three callback interfaces on a bare Activity. Tests read the public fields
 * after the work ends; all other callbacks do nothing and answer with fixed values (false, 0, null
 * or ""), so the code under test must cope with a host that never changes state.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.view.MotionEvent;

import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.TextViewerProps;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * Test host: the activity callbacks that DataLoaderService, UpdateContentService and the map
 * (WorldMapNew) call, recording the end of a load or a download and the quick-text requests.
 */
public class HostActivity extends Activity implements InteractActivityNew, QuickTextViewerInterface, LoadDataActivity {
    /**
     * Only ever set to true, never reset, so a check needs a fresh host to see a second load or
     * download.
     */
    public boolean loaded, downloadFinished;
    /**
     * Keeps only the latest entity; the MotionEvent passed with it is dropped.
     */
    public HistoryEntity quickTextEntity;

    @Override public void loadDataFinished() { loaded = true; }
    @Override public void downloadFinished() { downloadFinished = true; }
    @Override public void showWikiQuickText(HistoryEntity entity, MotionEvent event) { quickTextEntity = entity; }
    @Override public void hideQuickTextViewer() { }
    /**
     * Reports the quick-text viewer as never visible, whatever has been requested.
     */
    @Override public boolean isVisible() { return false; }
    @Override public void showSummaryQuickText(HistoryEntity historyEntity) { }
    @Override public void setQuickTextViewerLoading(boolean b) { }
    @Override public void receiveWikitextForQuickTextViewer(WikiText wikiText) { }
    /**
     * Returns null, so any code under test that reaches this must not dereference the result.
     */
    @Override public MapPosition getMapPosition() { return null; }
    /**
     * Always 0, so any layout computed from the timeline position starts at the top.
     */
    @Override public float getTimelinePositionY() { return 0; }
    @Override public void timelineTouchDown() { }
    @Override public void galleryLeft(int galleryPosition) { }
    @Override public void galleryRight(int galleryPosition) { }
    @Override public void galleryOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { }
    @Override public void timelineScrollUp(float y) { }
    @Override public void galleryItemClicked(int galleryPosition) { }
    @Override public void setTimelineEventFromGallery(Event event) { }
    @Override public void quickSearchItemClicked(HistoryEntity historyEntity) { }
    @Override public void quickSearchClicked() { }
    @Override public void timelineScrollDown(float y) { }
    @Override public void chronologyLinkSelected(HistoryEntity chronologyLink) { }
    @Override public void nextWorldMapEvent() { }
    @Override public void refreshTextViewerText() { }
    /**
     * Always false, so callers never wait on a load in progress here.
     */
    @Override public boolean isLoading() { return false; }
    @Override public void invalidate() { }
    @Override public void switchTo(ViewType newView) { }
    @Override public void showViewFromBookmark(Bookmark bmark) { }
    @Override public void setDate(HistoryDate date) { }
    @Override public void setCurrentHistoryEntity(HistoryEntity historyEntity) { }
    /**
     * No current view, so bookmark code reaching this gets null.
     */
    @Override public Bookmark getCurrentViewAsBookmark() { return null; }
    @Override public void previousWorldMapEvent() { }
    /**
     * Null as well; text viewer code that needs properties cannot run against this host.
     */
    @Override public TextViewerProps getTextViewerProps() { return null; }
    @Override public void refreshChronology() { }
    @Override public void setTimelineDate(HistoryDate histdate) { }
    @Override public void showPurchaseAlertBox() { }
    @Override public void showArticleActualGalleryIndex() { }
    @Override public void showCurrentSelectedEntityInTextviewer() { }
    @Override public void updateToolbar() { }
    @Override public void setToNearestYear(HistoryDate histdate) { }
    @Override public void eventClickedOnMap() { }
    @Override public void showSearchDialog() { }
    /**
     * An empty string rather than null, so string comparisons on it do not throw.
     */
    @Override public String getFocusedWikiIdOnMap() { return ""; }
    /**
     * Like the other no-op callbacks, rearranging the timeline has no effect on this host.
     */
    @Override public void rearrangeTimeline() { }
}

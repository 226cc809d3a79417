/*
 * Declares what a host screen must offer to its views: map and timeline position queries, timeline
 * touch and scroll handling, gallery navigation, flings and clicks, quick search, chronology
 * links, stepping between world map events, text viewer refresh and properties, view switching,
 * bookmark capture and restore, date setting, toolbar updates and dialogs. It holds no state or
 * logic, so any call order and all side effects are up to the implementation.
 */
package ixmetec.chronicbrowser;

import android.view.MotionEvent;

import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.TextViewerProps;
import ixmetec.chronicbrowser.viewstate.ViewType;

public interface InteractActivityNew {

	MapPosition getMapPosition();

	float getTimelinePositionY();

	void timelineTouchDown();

	void galleryLeft(int galleryPosition);

	void galleryRight(int galleryPosition);

	void galleryOnFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

	void timelineScrollUp(float y);

	void galleryItemClicked(int galleryPosition);

	void setTimelineEventFromGallery(Event event);

	void quickSearchItemClicked(HistoryEntity historyEntity);

	void quickSearchClicked();

	void timelineScrollDown(float y);

	void chronologyLinkSelected(HistoryEntity chronologyLink);

	void nextWorldMapEvent();

	void refreshTextViewerText();

	boolean isLoading();

	void invalidate();

	void switchTo(ViewType newView);

	/**
	 * The only method here that declares a checked exception, so callers must handle a failed
	 * restore.
	 */
	void showViewFromBookmark(Bookmark bmark) throws Exception;

	void setDate(HistoryDate date);

	void setCurrentHistoryEntity(HistoryEntity historyEntity);

	/**
	 * Produces the kind of value that showViewFromBookmark takes back.
	 */
	Bookmark getCurrentViewAsBookmark();

	void previousWorldMapEvent();

	TextViewerProps getTextViewerProps();

	void refreshChronology();

	void setTimelineDate(HistoryDate histdate);

	void hideQuickTextViewer();

	void showPurchaseAlertBox();

	void showArticleActualGalleryIndex();

	void showCurrentSelectedEntityInTextviewer();

	void updateToolbar();

	void setToNearestYear(HistoryDate histdate);

	void eventClickedOnMap();

	void showSearchDialog();

	String getFocusedWikiIdOnMap();

	void rearrangeTimeline();
}

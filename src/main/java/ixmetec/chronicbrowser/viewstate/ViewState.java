/*
 * Holds which view is currently shown, starting at TIMELINE, and answers one identity check per
 * view type.
 */
package ixmetec.chronicbrowser.viewstate;

public class ViewState {

	private ViewType viewType;

	public ViewState() {
		viewType = ViewType.TIMELINE;
	}

	public ViewType getViewType() {
		return viewType;
	}

	/**
	 * A null argument is stored as is, and every is-check then returns false.
	 */
	public void setViewType(final ViewType viewType) {
		this.viewType = viewType;
	}
	public boolean isMap(){
		return viewType == ViewType.WORLDMAP;
	}
	public boolean isTimeline(){
		return viewType == ViewType.TIMELINE;
	}
	public boolean isTextviewer(){
		return viewType == ViewType.TEXTVIEWER;
	}
	public boolean isChronology(){
		return viewType == ViewType.CHRONOLOGY;
	}
}

/*
 * A Gallery whose selection drives the rest of the screen. Each selection stores the position,
 * records whether the user moved forward, and passes the position to the hosting activity as
 * "gallery_onItemSelected", unless timeline.yearandselector.isBdateselectionmode() is set. Clicks
 * go out as "gallery_onItemClickListener". In demo builds it nudges the selection back toward the
 * allowed year range, and setTonearestDate selects the event nearest a given date.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

import ixmetec.library.Layouts;

public class HistoryGallery extends Gallery {

	/**
	 * Static, so every HistoryGallery instance shares one current position.
	 */
	public static int iActualPosition = 0;

	private Context maincontext;
	public static int iLastActualPosition = 0;
	public static boolean bbrowseforward = true;
	private InteractActivity iactivity;

	public static boolean isBbrowseforward() {
		return bbrowseforward;
	}

	public static void setBbrowseforward(boolean bbrowseforward) {
		HistoryGallery.bbrowseforward = bbrowseforward;
	}

	public static int getiLastActualPosition() {
		return iLastActualPosition;
	}

	public static void setiLastActualPosition(int iLastActualPosition) {
		HistoryGallery.iLastActualPosition = iLastActualPosition;
	}

	public static int getiActualPosition() {
		return iActualPosition;
	}

	public void setiActualPosition(int iActualPosition) {
		HistoryGallery.iActualPosition = iActualPosition;

		setSelection(iActualPosition);
	}

	
	
	/**
	 * The context must be both a ChronicBrowser and an InteractActivity, because the listeners
	 * cast it to each.
	 */
	public HistoryGallery(final Context context, final InteractActivity iActivity) {
		super(context);

		maincontext = context;
		HistoryGallery.this
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View v,
							int iPosition, long arg3) {

						boolean selectionMode=((ChronicBrowser) maincontext).timeline.yearandselector.isBdateselectionmode();
						
						Log.v("DEBUG_GALLERY", "setOnItemSelectedListener gross");
						AppProperties appprop = AppProperties.getInstance();
						setiActualPosition(iPosition);
						// An equal position counts as backward, so selecting the same item again
						// clears bbrowseforward.
						if (getiActualPosition() > getiLastActualPosition())
							bbrowseforward = true;
						else
							bbrowseforward = false;
						setiLastActualPosition(getiActualPosition());

						Log.v("DEBUG_DATE",
								"ActualDate check onItemSelected"
										+ ActualDate.value().toString());

						List<Object> parameters = new ArrayList<Object>();
						parameters.add(getiActualPosition());
					
						Log.v("DEBUG_DATE",
								"ActualDate check onItemSelected A"
										+ ActualDate.value().toString());
						
						
						if (!selectionMode)((InteractActivity)maincontext).interact("gallery_onItemSelected", parameters);
						Log.v("DEBUG_DATE",
								"ActualDate check onItemSelected B"
										+ ActualDate.value().toString());

						// demo version: keep the selection inside the demo year range
						if (appprop.getsAppType().startsWith("WGD")) {
							// Demo type "new" applies no limit; other demo types check ActualDate
							// against MIN_DEMO_YEAR and MAX_DEMO_YEAR.
							if (appprop.getDBProperty("demotype").equals("new")) {
							} else {
								// Below the range, a simulated right key press and a selection one
								// item higher move toward higher positions; above it, the mirror
								// step moves one lower.
								if (ActualDate.getYear() < HistoryData.MIN_DEMO_YEAR) {
									setAnimationDuration(500);
									onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
											new KeyEvent(KeyEvent.ACTION_DOWN,
													0));
									setSelection(iPosition + 1);

								}
								if (ActualDate.getYear() > HistoryData.MAX_DEMO_YEAR) {
									setAnimationDuration(500);
									onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
											new KeyEvent(KeyEvent.ACTION_DOWN,
													0));
									setSelection(iPosition - 1);
								}
							}
						}
						Log.v("DEBUG_DATE",
								"ActualDate check onItemSelected 2"
										+ ActualDate.value().toString());
					}

					public void onNothingSelected(AdapterView<?> arg0)
                    {
                    }

				});

		HistoryGallery.this
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {

					}
				});

		HistoryGallery.this
				.setOnItemClickListener(new OnItemClickListener() {

					
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						Log.v("DEBUG_GALLERY", "setOnItemClickListener klein");
						List<Object> parameters = new ArrayList<Object>();
						parameters.add(position);
						((InteractActivity)maincontext).interact("gallery_onItemClickListener", parameters);

					}
				});

	}

	/**
	 * Scans events in list order for the first one on or after searchDate and weighs it against
	 * the previous event, which gives the nearest only if the list is ascending by date. Ties
	 * select the earlier event; if no event is on or after searchDate, nothing is selected.
	 */
	public void setTonearestDate(HistoryDate searchDate) {
		Log.v("DEBUG_DATE", searchDate.toString());

		ArrayList<Event> alEvents = HistoryData.getEvents();
		int i = 0;
		HistoryDate lastDate = null;
		ZoomHandler zoomhandler = ZoomHandler.getInstance();
		for (Event event : alEvents) {
			HistoryDate eventDate = event.getEventDate();
			if (eventDate.isGreaterEqualThen(searchDate)) {

				
				if (lastDate != null) {
					// With the previous event at day 100, the next at 110 and a search of 104,
					// diffnewdate 6 is not below difflastdate 4, so i - 1 is chosen.
					int diffnewdate = eventDate.getDayId()- searchDate.getDayId();
					int difflastdate = searchDate.getDayId() - lastDate.getDayId();
					
					if (diffnewdate < difflastdate)
						setiActualPosition(i);
					else
						setiActualPosition(i - 1);

					zoomhandler.setYear(ActualDate.value());
					Layouts.getInstance().setfTimelineYearrange(
							zoomhandler.getfTimelineYearRange());

				} else {
					// No earlier event exists to compare with, so index i is taken directly.
					Log.v("DEBUG_DATE",
							"Date gefunden ! " + event.getEventDate().toString());
					zoomhandler.setYear(ActualDate.value());
					Layouts.getInstance().setfTimelineYearrange(
							zoomhandler.getfTimelineYearRange());
					setiActualPosition(i);
				}
				break;

			} else
				lastDate = event.getEventDate();

			i++;
		}
	}
}

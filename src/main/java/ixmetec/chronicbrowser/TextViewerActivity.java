/*
 * Shows the stored text of a history event, phase or year overview in a WebView. The text is read
 * from a read-only SQLite database, wiki markup is turned into HTML, and the user pages through an
 * article's sections with two buttons. onCreate reads the intent extras and either builds a year
 * or month overview (text type 2) or calls showTextforEvent, which loads the event's data, lists
 * the section sort orders with getSortorders and passes one index into that list to loadData.
 * loadData builds the page on a worker thread into the shared sHTML field, and a Handler on the UI
 * thread loads it and relabels the buttons. Links inside the text show another article in this
 * same screen after pushing the current place onto the shared access history, which the Back key
 * pops.
 */
package ixmetec.chronicbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import ixmetec.library.ChronicaPreferences;

/**
 * Most fields hold the state of the article currently shown: id, type, title, date, section index
 * and scroll offset. The navigation buttons, bookmark code, link handler and Back key all read and
 * overwrite these same fields, so any new entry point must set sWikiID, iOrderIndex and sPosition
 * consistently.
 */
public class TextViewerActivity extends Activity {
	LinearLayout li;
	/**
	 * Process-wide settings object. Besides language, app type and paths, it owns alAccessHistory,
	 * the stack of places that in-text links and the map button push and that the Back key pops.
	 */
	static AppProperties appprop = AppProperties.getInstance();
	static HBFunctions hbFunctions = new HBFunctions();
	WikiTextFunctions wikitextfunctions = new WikiTextFunctions();
	Context cRoot;
	String[] sWikiidResults;
	WebView wv;
	ArrayList<Integer> alSortOrders;
	/**
	 * Pixel width and height of inline images, set in onCreate from the text size preference (120
	 * to 200) and read by the static generatePictures. Being static, the value last set by any
	 * instance is used by all of them.
	 */
	static int iImageGroesseintext = 120;
	LinearLayout buttons;
	LinearLayout textviewerlayout;
	LinearLayout textviewertoolbarlayout;
	Button bvorher;
	Button bnachher;
	boolean bdebugmode = false;
	/**
	 * Written by the worker thread in loadData and read later on the UI thread by
	 * ShowHTMLinWebview. The message is sent only after the assignment, so the handler sees the
	 * finished page.
	 */
	String sHTML = "";
	HtmlManipulator htmlmanip = new HtmlManipulator();
	ImageButton imgbuttonbookmark;
	ImageButton imgbuttontextsearch;
	ImageButton imgbuttontimeline;
	ImageButton imgbuttonworldmap;

	/**
	 * Section names to leave out, filled by init_HiddenSections. They are matched exactly and
	 * case-sensitively against the section column, which is why two spellings of one Spanish
	 * heading are listed.
	 */
	ArrayList<String> alHiddenSections = new ArrayList<String>();
	/**
	 * Captured when the activity object is constructed, so a later language change in appprop does
	 * not affect this instance's text processing.
	 */
	final String sLang = appprop.getsAppLanguage();
	final String sVersionType = appprop.getsAppType();
	private Button nextButton;
	private Button closeButton;

	private EditText findBox;
	/**
	 * Replaced on every loadData call and dismissed by ShowHTMLinWebview. loadDataUebersicht shows
	 * no dialog, so its handler does not touch this one.
	 */
	ProgressDialog progressBar;
	ProgressDialog progressBarSortorder;
	private LinearLayout container;

	int iScreenHeight = 0;
	int iScreenWidth = 0;
	int iOrientation;
	/**
	 * True while the search bar built by search() is in the container. The bar's close button
	 * resets it so that the next search() call can build the bar again.
	 */
	boolean btestsearchactiv = false;
	String sWikiID = "";
	String sTextType = "";
	String sTitle = "";
	/**
	 * Vertical scroll offset in pixels as a decimal string, or empty for none. onPageFinished
	 * scrolls to it, so handlers that open different content clear it first.
	 */
	String sPosition = "";
	String sSection = "";
	String sYear = "";
	String sMonth = "";
	String sDay = "";
	String sLat = "";
	String sLong = "";
	String sPosX = "";
	String sPosY = "";
	String sScale = "";
	/**
	 * Index into alSortOrders, not a sort order value. The navigation buttons clamp it to
	 * 0..size-1, while showTextforEvent and the Back key can set it to any stored number.
	 */
	int iOrderIndex = 0;
	String sTextColor = "blackwhite";

	String sDebugtext = "";
	/**
	 * Shared event list, read in this class only for its size in log output.
	 */
	static ArrayList<Event> alEvents;
	/**
	 * One read-only handle shared by all instances and the static helpers; opendatabase opens it
	 * lazily while it is still null.
	 */
	static SQLiteDatabase mysqlitedb = null;
	HistoryProgressDialog HprogressDialog;
	ListView lv;
	ChronicaPreferences chronicapreferences;
	/**
	 * Tracks whether the buttons layout is attached to textviewerlayout, so removeView and addView
	 * are each applied only when the state actually changes.
	 */
	boolean bbuttonsvisible = true;
	ChronicaApplication chronicaApplication;

	/**
	 * Languages other than en, es and fr add nothing, so no section is hidden for them. Calling
	 * this twice would list each name twice; only onCreate calls it.
	 */
	public void init_HiddenSections() {
		if (sLang.equals("en")) {
			alHiddenSections.add("Notes");
			alHiddenSections.add("References");
			alHiddenSections.add("External links");
			alHiddenSections.add("Further reading");
			alHiddenSections.add("See also");
		} else if (sLang.equals("es")) {
			alHiddenSections.add("Enlaces externos");
			alHiddenSections.add("Véase también");
			alHiddenSections.add("Véase También");
			alHiddenSections.add("Bibliografía");
			alHiddenSections.add("Notas");
			alHiddenSections.add("Referencias");
		} else if (sLang.equals("fr")) {
			alHiddenSections.add("Source");
			alHiddenSections.add("Notes et références");
			alHiddenSections.add("Annexes");
			alHiddenSections.add("Liens internes");
			alHiddenSections.add("Références");
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// li is assigned in onCreate, which always runs before onStart; its size may still be 0
		// here because no layout pass has happened yet.
		Log.v("DEBUG TEXTVIEWER", "onStart() Height: "+li.getHeight());
		Log.v("DEBUG TEXTVIEWER", "onStart() Width: " +li.getWidth());
	}
	
	/**
	 * Window flags and feature requests come before setContentView, because the platform rejects
	 * feature requests once content is set. After that, the metrics, intent extras and preferences
	 * are read, the views are styled and the first content load is queued. Only then are the
	 * listeners attached; the content itself arrives through posted work that runs after this
	 * method returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chronicaApplication = ChronicaApplication.getInstance();
		alEvents = HistoryData.getEvents();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		DisplayMetrics metrics = new DisplayMetrics();
		Display dsp = this.getWindowManager().getDefaultDisplay();
		dsp.getMetrics(metrics);
		iScreenHeight = metrics.heightPixels;
		iScreenWidth = metrics.widthPixels;
		iOrientation = dsp.getOrientation();
		// The layout and all views are looked up by name through getIdentifier, which yields 0
		// when no such resource exists. Renaming a resource therefore breaks this screen at run
		// time rather than at compile time.
		int iResourceTextViewer = this.getResources().getIdentifier(
				"textviewer", "layout", this.getPackageName());
		setContentView(iResourceTextViewer);

		// Opens the shared database before any query below; it does nothing when the static handle
		// already exists from an earlier instance.
		opendatabase();
		// The intent must carry extras, because getExtras() is dereferenced directly for every
		// key. Of these keys, only position, title, texttype and section are defaulted when
		// missing.
		sWikiID = getIntent().getExtras().getString("wikiid");
		sTextType = getIntent().getExtras().getString("texttype");
		sTitle = getIntent().getExtras().getString("title");
		sPosition = getIntent().getExtras().getString("position");
		sSection = getIntent().getExtras().getString("section");
		// The section extra is an index into the sort order list. A non-numeric value throws
		// NumberFormatException, while null or empty keeps index 0.
		if (sSection != null) {
			if (!sSection.equals("")) {
				iOrderIndex = Integer.valueOf(sSection);
			}
		}

		if (sPosition == null) {
			sPosition = "";
		}
		if (sTitle == null) {
			sTitle = "";
		}
		if (sTextType == null) {
			sTextType = "";
		}
		// Date parts may remain null; the bookmark button and get_uebersicht check for null before
		// using them.
		sYear = getIntent().getExtras().getString("year");
		sMonth = getIntent().getExtras().getString("month");
		sDay = getIntent().getExtras().getString("day");
		cRoot = this;
		int iResourceTextviewerbuttonlayout = this.getResources()
				.getIdentifier("textviewerbuttonlayout", "id",
						this.getPackageName());

		// Same layout as the buttons field below. Its global layout listener enforces a minimum
		// toolbar height.
		li = (LinearLayout) findViewById(iResourceTextviewerbuttonlayout);
		ViewTreeObserver observer = li.getViewTreeObserver();
		// Called on every layout pass, not once. setToolbarHeight only ever raises the height, so
		// after the first enlargement further calls change nothing.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				setToolbarHeight();
				Log.v("DEBUG TEXTVIEWER", "Height: "+li.getHeight());
				Log.v("DEBUG TEXTVIEWER", "Width: " +li.getWidth());
			}
		});
		init_HiddenSections();
		wv = (WebView) findViewById(this.getResources().getIdentifier(
				"mywebview", "id", this.getPackageName()));
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		chronicapreferences = ChronicaPreferences.getInstance();
		String sTextSize = chronicapreferences.getPreferenceValue("textsize");
		sTextColor = chronicapreferences.getPreferenceValue("textcolor");

		// With no saved preference, the size follows the screen diagonal: up to 7 inches gives
		// NORMAL and anything larger gives LARGER, so a 10-inch tablet gets LARGER.
		// iImageGroesseintext keeps its current static value in this case.
		if (sTextSize.equals("")) {
			Log.v("DEBUG TEXTVIEWER", "Toolbar Height sTextSize ist leer ");
			int iScreenHeight = this.iScreenHeight;
			double dScreenInches = getScreenInches();
			if (dScreenInches < 5) {
				webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			} else {
				if (dScreenInches <= 7) {
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
				} else {
					if (dScreenInches <= 11) {
						webSettings.setTextSize(WebSettings.TextSize.LARGER);
					} else {
						webSettings.setTextSize(WebSettings.TextSize.LARGER);
					}
				}
			}
		} else {
			// Preference values 0 to 4 map to SMALLEST through LARGEST and set the inline image
			// size to 120, 120, 150, 180 and 200 pixels. Any other value leaves the WebView
			// default and the previous image size.
			if (sTextSize.equals("0")) {
				webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
				iImageGroesseintext = 120;
			}
			if (sTextSize.equals("1")) {
				webSettings.setTextSize(WebSettings.TextSize.SMALLER);
				iImageGroesseintext = 120;
			}
			if (sTextSize.equals("2")) {
				webSettings.setTextSize(WebSettings.TextSize.NORMAL);
				iImageGroesseintext = 150;
			}
			if (sTextSize.equals("3")) {
				webSettings.setTextSize(WebSettings.TextSize.LARGER);
				iImageGroesseintext = 180;
			}
			if (sTextSize.equals("4")) {
				webSettings.setTextSize(WebSettings.TextSize.LARGEST);
				iImageGroesseintext = 200;
			}
		}
		webSettings.setBuiltInZoomControls(true);
		bvorher = (Button) findViewById(this.getResources().getIdentifier(
				"vorher", "id", this.getPackageName()));
		bnachher = (Button) findViewById(this.getResources().getIdentifier(
				"nachher", "id", this.getPackageName()));
		buttons = (LinearLayout) findViewById(this.getResources()
				.getIdentifier("textviewerbuttonlayout", "id",
						this.getPackageName()));
		textviewerlayout = (LinearLayout) findViewById(this.getResources()
				.getIdentifier("textviewerlayout", "id", this.getPackageName()));

		imgbuttonbookmark = (ImageButton) findViewById(this.getResources()
				.getIdentifier("text_bookmark", "id", this.getPackageName()));
		imgbuttontextsearch = (ImageButton) findViewById(this.getResources()
				.getIdentifier("text_search", "id", this.getPackageName()));
		imgbuttontimeline = (ImageButton) findViewById(this.getResources()
				.getIdentifier("text_timeline", "id", this.getPackageName()));
		imgbuttonworldmap = (ImageButton) findViewById(this.getResources()
				.getIdentifier("text_worldmap", "id", this.getPackageName()));
		// The timeline button is hidden in every configuration, and nothing in this class shows it
		// again.
		imgbuttontimeline.setVisibility(View.GONE);

		// Without map support the map button stays hidden; setEventProps changes its visibility
		// only when maps are enabled.
		if (!appprop.isBwithmaps()) {
			imgbuttonworldmap.setVisibility(View.GONE);
		}

		// An empty preference counts as the light theme, and any other value gets the dark
		// background. The value grayblack additionally wraps the page text in a gray font when the
		// HTML is built.
		if (sTextColor.equals("blackwhite") || sTextColor.equals("")) {
			GradientDrawable border = new GradientDrawable();
			border.setShape(GradientDrawable.RECTANGLE);
			border.setStroke(5, Color.GRAY);
			border.setColor(Color.LTGRAY);
			wv.setBackgroundColor(Color.WHITE);
			bvorher.setBackgroundColor(Color.LTGRAY);
			bnachher.setBackgroundColor(Color.LTGRAY);
			// setBackgroundDrawable replaces the background color set just above, so the visible
			// fill is the drawable's light gray with its gray stroke. Both buttons share this one
			// drawable.
			bvorher.setBackgroundDrawable(border);
			bnachher.setBackgroundDrawable(border);
			bvorher.setTextColor(Color.BLACK);
			bnachher.setTextColor(Color.BLACK);
		} else {
			wv.setBackgroundColor(Color.BLACK);
			bvorher.setBackgroundColor(Color.GRAY);
			bnachher.setBackgroundColor(Color.GRAY);
			bvorher.setTextColor(Color.LTGRAY);
			bnachher.setTextColor(Color.LTGRAY);
			imgbuttonbookmark.setBackgroundColor(Color.GRAY);
			imgbuttontextsearch.setBackgroundColor(Color.GRAY);
			imgbuttontimeline.setBackgroundColor(Color.GRAY);
			imgbuttonworldmap.setBackgroundColor(Color.GRAY);
		}

		// App types containing TEST get an extra button that toggles bdebugmode and reloads the
		// current section. In debug mode that section's raw wiki text is shown inside a code
		// element.
		if (appprop.getsAppType().contains("TEST")) {
			Button bDebug = new Button(cRoot);
			bDebug.setText("{}");
			bDebug.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (bdebugmode) {
						bdebugmode = false;
					} else {
						bdebugmode = true;
					}
					loadData(sWikiID, sTextType, alSortOrders, iOrderIndex);
				}
			});
			li.addView(bDebug);
			// Each navigation button takes a third of the screen width less 5 pixels; for example,
			// a 1080 px wide screen gives 355 px.
			bvorher.setWidth(iScreenWidth / 3 - 5);
			bnachher.setWidth(iScreenWidth / 3 - 5);
			bnachher.setTypeface(null, Typeface.BOLD);
			bvorher.setTypeface(null, Typeface.BOLD);
			bnachher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			bvorher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			bnachher.setLineSpacing(-4, 1);
			bvorher.setLineSpacing(-4, 1);
 		
		} else {
			bvorher.setWidth(iScreenWidth / 3 - 5);
			bnachher.setWidth(iScreenWidth / 3 - 5);
			bnachher.setLineSpacing(-4, 1);
			bvorher.setLineSpacing(-4, 1);
			bnachher.setTypeface(null, Typeface.BOLD);
			bvorher.setTypeface(null, Typeface.BOLD);
			bnachher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			bvorher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			bnachher.setPadding(5, 1, 5, 1);
			bvorher.setPadding(5, 1, 5, 1);
			// Image buttons are capped at a ninth of the width less 5 pixels; for example, 1080 /
			// 3 / 3 - 5 = 115 px.
			imgbuttonbookmark.setMaxWidth((iScreenWidth / 3 / 3) - 5);
			imgbuttonworldmap.setMaxWidth((iScreenWidth / 3 / 3) - 5);
			imgbuttontextsearch.setMaxWidth((iScreenWidth / 3 / 3) - 5);
			imgbuttontimeline.setMaxWidth((iScreenWidth / 3 / 3) - 5);
		}

		// Text type 2 is a year or month overview with no sections. The navigation buttons are
		// therefore detached, and the overview path is used instead of showTextforEvent.
		if (sTextType.equals("2")) {
			textviewerlayout.removeView(buttons);
			bbuttonsvisible = false;
			loadDataUebersicht(sYear, sMonth);

		} else {
			// Starts at the section index from the intent extras; when the id contains '#',
			// showTextforEvent replaces it with the index of the anchored section.
			showTextforEvent(sWikiID, iOrderIndex);
		}

		// The overview and section loads are issued from posted runnables and handler messages
		// that run after onCreate returns, so this client is already installed when they reach the
		// WebView.
		wv.setWebViewClient(new WebViewClient() {
			// Returning true tells the WebView that the app handled the URL. Web links load into
			// this same view, in-app links open another article here, and links with the
			// quellverweis prefix are swallowed. Everything else gets the default handling.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean btempback = true;
				if (url.startsWith("http")) {
					view.loadUrl(url);
				} else if (url.startsWith("chronica:")) {
					// The target id is percent-decoded; URLDecoder also turns '+' into a space.
					String urldecodeWikiid = URLDecoder
							.decode(url.replace("chronica:", ""));
					// Cleared so that onPageFinished does not scroll the new article to the
					// previous article's offset.
					sPosition = "";
					// Events flagged as not clickable show a toast instead; ids unknown to
					// HistoryData are treated as clickable.
					boolean bweiter = true;
					Event e = HistoryData.getEvent(urldecodeWikiid);
					if (e != null) {
						bweiter = e.isBclickable();
					}
					if (bweiter) {
						// The current place is pushed before showTextforEvent overwrites sWikiID
						// and iOrderIndex. If the target has no sections, the entry is popped
						// again, so the history gains no entry for a link whose target had no
						// text.
						bookmarkactualtext();
						boolean btextgefunden = showTextforEvent(urldecodeWikiid, 0);
						if (!btextgefunden) {
							removelastbokmark();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"No Data in this version.", Toast.LENGTH_LONG)
								.show();
					}
				} else if (url.startsWith("quellverweis:")) {

				} else {
					Log.v("testURL", url);
					btempback = super.shouldOverrideUrlLoading(view, url);
				}
				return btempback;
			}

			// Restores the saved scroll offset after each page load; setScrollY exists only from
			// API level 14, hence the version check. sPosition is not cleared here, so it stays in
			// effect until a navigation handler empties it.
			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, final String url) {
				Log.v("onPageFinished", url);
				if (Build.VERSION.SDK_INT >= 14) {
					if (!sPosition.equals("")) {
						int iPosition = Integer.valueOf(sPosition);
						wv.setScrollY(iPosition);
					}
				}
				super.onPageFinished(view, url);
			}
		});

		// Moves one section forward and stays on the last index when already there. It always
		// reloads from the top of the section.
		bnachher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((alSortOrders.size() - 1) > iOrderIndex) {
					iOrderIndex = iOrderIndex + 1;
				}
				sPosition = "";
				loadData(sWikiID, sTextType, alSortOrders, iOrderIndex);
			}
		});

		// Moves one section back, stopping at index 0, and reloads from the top of the section.
		bvorher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (iOrderIndex > 0) {
					iOrderIndex = iOrderIndex - 1;
				}
				sPosition = "";
				loadData(sWikiID, sTextType, alSortOrders, iOrderIndex);
			}
		});

		// The date label uses the most specific parts available. Day 14, month 7 and year 1789
		// give 14.7.1789; without a day it is 7.1789, without a month just 1789, and without a
		// year it stays empty.
		imgbuttonbookmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sDate = "";
				int iPosition = wv.getScrollY();

				if ((sYear != null) && (!sYear.equals(""))) {
					if ((sDay != null) && (!sDay.equals(""))) {
						sDate = sDay + "." + sMonth + "." + sYear;
					} else {
						if ((sMonth != null) && (!sMonth.equals(""))) {
							sDate = sMonth + "." + sYear;
						} else {
							sDate = sYear;
						}
					}
				}
				// The scroll offset and section index travel with the bookmark, so
				// onActivityResult can restore them when the bookmark is opened again.
				addBookmark(sWikiID, sTitle, sDate, "textbookmark", iPosition,
						iOrderIndex, sMonth, sYear);
			}
		});

		// Pushes the current place onto the access history, in the same form bookmarkactualtext
		// uses, before finishing with a map request.
		imgbuttonworldmap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bookmark bookmark = new Bookmark();
				bookmark.sWikiid = sWikiID;
				bookmark.sSection = String.valueOf(iOrderIndex);
				bookmark.sTextPosition = String.valueOf(wv.getScrollY());
				bookmark.sTextType = sTextType;
				bookmark.sType = "textbookmark";
				appprop.alAccessHistory.add(bookmark);
				showonmap(sWikiID);
			}
		});
		imgbuttontextsearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});

	}

	/**
	 * Only successful results whose function extra is bookmark are handled. A worldmap bookmark
	 * hands the received intent on unchanged to this activity's caller, or to the parent when
	 * embedded, and then finishes. Any other bookmark opens the stored article at the stored
	 * section and scroll offset.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				String sFunction = extras.getString("function");
				if (sFunction == null) {
					sFunction = "";
				}

				if (sFunction.equals("bookmark")) {
					sWikiID = extras.getString("wikiid");
					String sType = extras.getString("type");
					sTextType = extras.getString("texttype");
					sTitle = extras.getString("title");
					sPosition = extras.getString("position");
					sSection = extras.getString("section");
					sPosX = extras.getString("posx");
					sPosY = extras.getString("posy");
					sScale = extras.getString("scale");
					sYear = extras.getString("year");
					sMonth = extras.getString("month");
					// Local copy of the section: null or empty becomes index 0, and a non-numeric
					// value throws NumberFormatException.
					int iSection = 0;
					String sSection = extras.getString("section");
					if (sSection != null) {
						if (!sSection.equals("")) {
							iSection = Integer.valueOf(sSection);
						}
					}
					sPosition = extras.getString("position");
					if (sPosition == null) {
						sPosition = "";
					}

					// The type extra must be present; a null type fails on this comparison.
					if (sType.equals("worldmap")) {

						Intent data2Timeline = new Intent();
						data2Timeline.putExtra("wikiid", sWikiID);
						data2Timeline.putExtra("title", sTitle);
						data2Timeline.putExtra("function", "bookmark");
						data2Timeline.putExtra("type", sType);
						data2Timeline.putExtra("texttype", sTextType);
						data2Timeline.putExtra("position", sPosition);
						data2Timeline.putExtra("section", sSection);
						data2Timeline.putExtra("posx", sPosX);
						data2Timeline.putExtra("posy", sPosY);
						data2Timeline.putExtra("scale", sScale);
						data2Timeline.putExtra("year", sYear);
						data2Timeline.putExtra("month", sMonth);

						if (getParent() == null) {
							setResult(RESULT_OK, data);
						} else {
							getParent().setResult(RESULT_OK, data);
						}
						finish();
					} else {
						// The sPosition set above is applied by onPageFinished once the section
						// has loaded.
						showTextforEvent(sWikiID, iSection);
						super.onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}

	}

	/**
	 * Back walks the shared access history. A text entry with a section restores its section index
	 * and scroll offset and shows its article; any other or incomplete entry closes the screen.
	 * The last entry is removed whenever the history is not empty, and returning true keeps the
	 * default Back handling from also finishing the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (appprop.alAccessHistory.size() > 0) {
					Bookmark bookmark = appprop.alAccessHistory
							.get(appprop.alAccessHistory.size() - 1);
					if (bookmark != null) {
						if (bookmark.sType.equals("textbookmark")) {
							if (bookmark.sSection != null) {
								if (!bookmark.sSection.equals("")) {
									iOrderIndex = Integer
											.valueOf(bookmark.sSection);
								} else {
									iOrderIndex = 0;
								}
								// Entries pushed by this class always carry a scroll offset, so
								// sTextPosition is set for them.
								if (!bookmark.sTextPosition.equals("")) {
									sPosition = bookmark.sTextPosition;
								}
								if (bookmark.sWikiid != null) {
									showTextforEvent(bookmark.sWikiid,
											iOrderIndex);
								} else {
									finish();
								}
							} else {
								finish();
							}
						} else {
							finish();
						}
					} else {
						finish();
					}
					appprop.alAccessHistory.remove(bookmark);
				} else {
					finish();
				}

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the year or month overview page. The work runs on the UI thread through wv.post, so
	 * the database read and text conversion happen there. Afterwards CloseProgressHandler receives
	 * empty labels, which disable both navigation buttons.
	 */
	public void loadDataUebersicht(final String sYear, final String sMonth) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display dsp = this.getWindowManager().getDefaultDisplay();
		dsp.getMetrics(metrics);
		iScreenHeight = metrics.heightPixels;
		iScreenWidth = metrics.widthPixels;
		iOrientation = dsp.getOrientation();
		wv.getSettings().setJavaScriptEnabled(true);
		wv.post(new Runnable() {

			public void run() {
				String sData = get_uebersicht(sYear, sMonth);

				// For English, an overview that starts with an unbalanced month heading such as
				// ==May=== gets a third leading '=' so both sides match (===May===). replace
				// changes every occurrence, but the check only looks at the start of the text.
				if (sLang.equals("en")) {
					if (sData.startsWith("==January===")) {
						sData = sData.replace("==January===", "===January===");
					}
					if (sData.startsWith("==February===")) {
						sData = sData.replace("==February===",
								"===February===");
					}
					if (sData.startsWith("==March===")) {
						sData = sData.replace("==March===", "===March===");
					}
					if (sData.startsWith("==April===")) {
						sData = sData.replace("==April===", "===April===");
					}
					if (sData.startsWith("==May===")) {
						sData = sData.replace("==May===", "===May===");
					}
					if (sData.startsWith("==June===")) {
						sData = sData.replace("==June===", "===June===");
					}
					if (sData.startsWith("==July===")) {
						sData = sData.replace("==July===", "===July===");
					}
					if (sData.startsWith("==August===")) {
						sData = sData.replace("==August===", "===August===");
					}
					if (sData.startsWith("==September===")) {
						sData = sData.replace("==September===",
								"===September===");
					}
					if (sData.startsWith("==October===")) {
						sData = sData.replace("==October===", "===October===");
					}
					if (sData.startsWith("==November===")) {
						sData = sData.replace("==November===",
								"===November===");
					}
					if (sData.startsWith("==December===")) {
						sData = sData.replace("==December===",
								"===December===");
					}
					// English uses its own converter, and German and Spanish both use
					// modifyWikiText here. Any other language uses the French converter with the
					// language code.
					sData = wikitextfunctions.modifyWikiText_EN(sData, true);
				} else if (sLang.equals("de")) {
					sData = wikitextfunctions.modifyWikiText(sData, true);
				} else if (sLang.equals("es")) {
					sData = wikitextfunctions.modifyWikiText(sData, true);
				} else {
					sData = WikiTextFunctions.modifyWikiText_FR(sData, true, sLang);
				}

				// Turns wiki links into HTML links, bold names or inline images before the page is
				// wrapped.
				sData = generatePictures(sData);
				// The meta tag declares UTF-8 to match the encoding passed to loadDataWithBaseURL.
				String sHTML = "<meta http-equiv=\"content-type\"content=\"text/html; charset=utf-8\" />";

				if (sTextColor.equals("grayblack")) {
					sHTML = sHTML + "<font color='gray'>";
					sHTML = sHTML + sData;
					sHTML = sHTML + "</font>";
				} else {
					sHTML = sHTML + sData;
				}
				// The base URL points at the image directory, so the relative image paths produced
				// by generatePictures resolve to files there.
				wv.loadDataWithBaseURL("file:///" + appprop.getsImagesPath(),
						sHTML, "text/html", "utf-8", "");

				// Empty labels disable both buttons in CloseProgressHandler; for overviews the
				// buttons were already detached in onCreate.
				Message mymessage = new Message();
				Bundle resBundle = new Bundle();
				resBundle.putString("vorher", "");
				resBundle.putString("nachher", "");
				mymessage.setData(resBundle);
				CloseProgressHandler.sendMessage(mymessage);
			}
		});
	}

	/**
	 * The thread only sends a message. JumptoTextHandler then runs the WebView find on the UI
	 * thread, where WebView calls must happen.
	 */
	public void jumptotext() {
		final Thread t = new Thread() {
			public void run() {
				Message mymessage = new Message();
				Bundle resBundle = new Bundle();
				mymessage.setData(resBundle);
				JumptoTextHandler.sendMessage(mymessage);
			}
		};
		t.start();
	}

	/**
	 * Shows the section at iOrderIndex; the parameters shadow the fields of the same names, so the
	 * passed values are used throughout. A progress dialog is shown on the UI thread, and a worker
	 * thread builds sHTML and the two button labels. ShowHTMLinWebview then loads the page, sets
	 * the labels and dismisses the dialog. alSortorders must not be null.
	 */
	public void loadData(final String sWikiid, final String sTextType,
			final ArrayList<Integer> alSortorders, final int iOrderIndex) {
		progressBar = ProgressDialog.show(this, "", "Loading...");
		DisplayMetrics metrics = new DisplayMetrics();
		Display dsp = this.getWindowManager().getDefaultDisplay();
		dsp.getMetrics(metrics);
		iScreenHeight = metrics.heightPixels;
		iScreenWidth = metrics.widthPixels;
		iOrientation = dsp.getOrientation();
		Log.v("DEBUG WAIT", " --- im loadData --- ");
		wv.getSettings().setJavaScriptEnabled(true);
		final Thread t = new Thread() {
			public void run() {
				Log.v("DEBUG WAIT", " --- im loadData Thread --- ");
				String sData = "";
				String sLabelnachher = "";
				String sLabelvorher = "";
				int isortactual = 0;

				int iOrdersize = alSortorders.size();
				// An empty list or an index past its end leaves sHTML unchanged, so the previous
				// page is reloaded. Both labels become ?, which disables both buttons.
				if ((iOrdersize > 0) && (iOrderIndex < iOrdersize)) {
					isortactual = alSortorders.get(iOrderIndex);

					if (bdebugmode) {
						try {
							// In debug mode bmodify is false, so the raw stored text is shown
							// without conversion, images or labels; the empty labels disable both
							// buttons.
							sData = get_big_wiki_text(sWikiid, sTextType,
									isortactual, false);
						} catch (Exception ex) {
							sData = "no data found !";
						}
						// show the raw wiki text
						sHTML = "";
						sHTML = "<code>";
						sHTML = sHTML + sData;
						sHTML = sHTML + "</code>";
					} else {
						Log.v("TEXTVIEWER PERFORMANCE", " --- VOR get_big_wiki_text --- ");
						Log.v("DEBUG WAIT", " --- im loadData Thread 2 --- ");
						// get the text and put it in HTML
						try {
							sData = get_big_wiki_text(sWikiid, sTextType,
									isortactual, true);
						} catch (Exception ex) {
							sData = "no data found !";
						}
						Log.v("TEXTVIEWER PERFORMANCE", " --- NACH get_big_wiki_text --- ");

						// modify the text for the images and set the labels for
						// the button to the chapter-titles for next and forward

						Log.v("TEXTVIEWER PERFORMANCE", " --- VOR generatePictures --- ");
						sData = generatePictures(sData);

						Log.v("TEXTVIEWER PERFORMANCE", " --- NACH generatePictures --- ");

						// insert the image of the event or phase
						String sImagePath = get_picture_path(sWikiid, sTextType);
						String sImageTag = "";
						// The header picture comes from get_picture_path as a path relative to the
						// image directory. showTextforEvent always passes type 1, so the picture
						// is looked up among events.
						if (!sImagePath.equals("")) {
							String sStyle = " style=\"float:left;margin:0 5px 0 0;\"";

							// pix image +20%
							int iImageGroesse = (int) (iImageGroesseintext * 1.2);
							if (iImageGroesse > 200) {
								iImageGroesse = 200;
							}
							sImageTag = "<img width=\"" + iImageGroesse
									+ "\" height=\"" + iImageGroesse
									+ "\"  src=\"" + sImagePath + "\" "
									+ sStyle + ">";
						}
						// decide if the left arrow should be drawn
						sLabelvorher = "";
						// Index 0 has no previous label, so that button is disabled. Index 1 shows
						// a localized introduction label from resources, and higher indices show
						// the title of the previous sort order. A section with an empty title also
						// disables the button that points to it.
						if (iOrderIndex == 1) {
							sLabelvorher = getStringResourceByName("einleitung_"
									+ appprop.getsAppLanguage());
						} else if (iOrderIndex > 0) {
							sLabelvorher = get_sectionTitle(sWikiid, alSortorders.get(iOrderIndex - 1));
						}
						// get text for label for the right button
						sLabelnachher = "";
						// The last index gets an empty next label, which disables the next button.
						if (iOrderIndex < alSortorders.size() - 1) {
							sLabelnachher = get_sectionTitle(sWikiid, alSortorders.get(iOrderIndex + 1));
						}
						sHTML = "";
						sHTML = "<meta http-equiv=\"content-type\"content=\"text/html; charset=utf-8\" />";
						sHTML = sHTML + sImageTag;
						// An empty section shows the marker ?noText? after any header picture,
						// instead of a blank page.
						if (sData.equals("")) {
							sHTML = sHTML + "?noText?";
						} else {
							if (sTextColor.equals("grayblack")) {
								sHTML = sHTML + "<font color='gray'>";
								sHTML = sHTML + sData;
								sHTML = sHTML + "</font>";
							} else {
								sHTML = sHTML + sData;
							}
						}
					}
				} else {
					sLabelvorher = "?";
					sLabelnachher = "?";
				}
				// The Handler fields are created with the activity on the main thread, so
				// handleMessage runs there and may touch views.
				Message mymessage = new Message();
				Bundle resBundle = new Bundle();
				resBundle.putString("vorher", sLabelvorher);
				resBundle.putString("nachher", sLabelnachher);

				mymessage.setData(resBundle);
				ShowHTMLinWebview.sendMessage(mymessage);

			}
		};
		t.start();

	}

	/**
	 * Returns the eventtext of the first historydata row for the year, narrowed to the month when
	 * the month is neither empty nor 0. With no year, no row or a null value it returns the empty
	 * string. Single quotes are doubled so the values stay inside the SQL literals.
	 */
	public String get_uebersicht(String sYear, String sMonth) {
		String sReturn = "";
		String sSQL = "";
		String sText = "";

		if (sYear == null) {
			sYear = "";
		}
		if (sMonth == null) {
			sMonth = "";
		}
		// open the database
		if (!mysqlitedb.isOpen()) {
			opendatabase();
		}

		// if the year is not empty
		if (!sYear.equals("")) {
			// build the SQL - string dependent on year or month

			// if both, year and month are set
			if ((!sYear.equals("")) && (!sMonth.equals(""))
					&& (!sMonth.equals("0"))) {

				sSQL = "select eventtext from historydata where year='" + sYear.replace("'", "''")
						+ "' and month='" + sMonth.replace("'", "''") + "';";

			}

			// if only the year is set
			else if (!sYear.equals("")) {
				sSQL = "select eventtext from historydata where year='" + sYear.replace("'", "''")
						+ "';";
			}

			// get the text and return

			Cursor cursor;
			if (!sSQL.equals("")) {
				cursor = mysqlitedb.rawQuery(sSQL, null);

				if (cursor != null) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						sText = cursor.getString(0);
						// Only an app type exactly equal to TEST keeps a copy in sDebugtext.
						if (appprop.getsAppType().equals("TEST")) {
							sDebugtext = sText;
						}

						sReturn = sText;
					}
					cursor.close();
				}

				if (sReturn == null) {
					sReturn = "";
				}
			}
		}

		return sReturn;
	}

	/**
	 * Returns the text of the section at the given sort order together with its subsections. The
	 * first row sets the top level, and following rows are appended while their level is deeper.
	 * The first row at the same or a shallower level ends the walk, so a level-0 first row is
	 * returned alone. Compressed rows are gunzipped, hidden sections and repeated texts are
	 * skipped, and with bmodify each part is converted from wiki markup according to language and
	 * text type.
	 */
	public String get_big_wiki_text(String sWikiID, String sType,
			Integer ISortOrder, boolean bmodify) {
		String sText = "";
		String sSQL = "";

		int iTopLevel = -1;
		int iLevel = -1;
		String sReturn = "";
		boolean bweiter = true;
		String sSektion = "";
		String sWikiid_ohne_Sektion = "";

		if (!mysqlitedb.isOpen()) {
			opendatabase();
		}

		// each query falls back to a simpler one if the columns are missing
		Cursor cursor;
		// Bei Sektionen in Anker und Sektion splitten !
		if (sWikiID.contains("#")) {
			// The id is split at the first '#'. The part before it selects the article, and the
			// part after it is used only by the fallback queries, which filter by wikianchor or by
			// section name.
			sWikiid_ohne_Sektion = sWikiID.substring(0, sWikiID.indexOf("#"));
			sSektion = sWikiID.substring(sWikiID.indexOf("#") + 1,
					sWikiID.length());
			try {
				sSQL = "select distinct wikitext,level,compressed,compressedtext,section from wikitexts where wikiid='"
						+ sWikiid_ohne_Sektion.replace("'", "''")
						+ "' and sortorder>=" + ISortOrder.intValue() + ";";
				// rawQuery compiles the statement immediately, so an unknown column throws at this
				// call rather than while reading rows.
				cursor = mysqlitedb.rawQuery(sSQL, null);
			} catch (Exception ex) {
				try {
					sSQL = "select distinct wikitext,level,compressed,section from wikitexts where wikianchor = '"
							+ sSektion.replace("'", "''")
							+ "' and "
							+ "wikiid='"
							+ sWikiid_ohne_Sektion.replace("'", "''")
							+ "' and sortorder>=" + ISortOrder.intValue() + ";";
					cursor = mysqlitedb.rawQuery(sSQL, null);
				} catch (Exception eex) {
					sSQL = "select wikitext,level,'0',section from wikitexts where "
							+ "section like '" + sSektion.replace("'", "''")
							+ "' and wikiid='"
							+ sWikiid_ohne_Sektion.replace("'", "''")
							+ "' and sortorder>=" + ISortOrder.intValue() + ";";
					cursor = mysqlitedb.rawQuery(sSQL, null);
				}
			}
		} else {
			try {
				sSQL = "select distinct wikitext,level,compressed,compressedtext,section from wikitexts where wikiid='"
						+ sWikiID.replace("'", "''")
						+ "' and sortorder>="
						+ ISortOrder.intValue();
				// Rows with an empty wikitext are excluded only in this first query; the fallbacks
				// return them.
				sSQL = sSQL + " and wikitext<>'';";
				cursor = mysqlitedb.rawQuery(sSQL, null);
			} catch (Exception ex) {
				try {
					sSQL = "select distinct wikitext,level,compressed,section from wikitexts where wikiid='"
							+ sWikiID.replace("'", "''")
							+ "' and sortorder>=" + ISortOrder.intValue() + ";";
					cursor = mysqlitedb.rawQuery(sSQL, null);
				} catch (Exception eex) {
					sSQL = "select distinct wikitext,level,'',section from wikitexts where wikiid='"
							+ sWikiID.replace("'", "''")
							+ "' and sortorder>=" + ISortOrder.intValue() + ";";
					cursor = mysqlitedb.rawQuery(sSQL, null);
				}
			}
		}

		ArrayList<String> alTexte = new ArrayList<String>();
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// Column 1 is the level of the first row, against which all later rows are
				// compared.
				iTopLevel = cursor.getInt(1);
				sText = cursor.getString(0);
				String sSection = cursor.getString(cursor.getColumnIndex("section"));
				alTexte.add(sText);
				if (!sText.equals("")) {
					try {
						// Column 2 is the compressed flag; when it is 1, the text comes from the
						// gzip blob in column 3. In the fallback queries column 3 holds the
						// section name instead, and any failure here keeps the plain wikitext.
						int icompressed = cursor.getInt(2);
						if (icompressed == 1) {
							byte blob[] = cursor.getBlob(3);
							sText = decompress(blob);
						}
					} catch (Exception ex) {

					}
				}
				// Type 2 converts with the flag true and, for German, also applies
				// modifyTextSpecial; other types use false. Languages other than de, es, fr and en
				// use the French converter with the app language.
				if (bmodify) {
					if (sType.equals("2")) {
						if (sLang.equals("de")) {
							sText = wikitextfunctions.modifyWikiText(sText,
									true);
							sText = wikitextfunctions.modifyTextSpecial(
									sWikiID, sSection, sText);
						} else {
							if (sLang.equals("es")) {
								sText = wikitextfunctions.modifyWikiText_ES(
										sText, true);
							} else {
								if (sLang.equals("fr")) {
									sText = WikiTextFunctions
											.modifyWikiText_FR(sText, true,
													appprop.sAppLanguage);
								} else {
									if (sLang.equals("en")) {
										sText = wikitextfunctions
												.modifyWikiText_EN(sText, true);
									} else {
										sText = WikiTextFunctions
												.modifyWikiText_FR(sText, true,
														appprop.sAppLanguage);
									}
								}
							}
						}
					} else {
						if (sLang.equals("de")) {
							sText = wikitextfunctions.modifyWikiText(sText,
									false);
						} else {
							if (sLang.equals("es")) {
								sText = wikitextfunctions.modifyWikiText_ES(
										sText, false);
							} else {
								if (sLang.equals("fr")) {
									sText = WikiTextFunctions
											.modifyWikiText_FR(sText, false,
													appprop.sAppLanguage);
								} else {
									if (sLang.equals("en")) {
										sText = wikitextfunctions
												.modifyWikiText_EN(sText, false);
									} else {
										sText = WikiTextFunctions
												.modifyWikiText_FR(sText, false,
														appprop.sAppLanguage);
									}
								}
							}
						}
					}
				}

				sReturn = sReturn + sText;
				// A top level of 0 ends the walk after this row; otherwise the cursor moves on to
				// the candidate subsections.
				if (iTopLevel == 0) {
					bweiter = false;
				} else {
					cursor.moveToNext();
				}
			}

			while ((!cursor.isAfterLast()) && (bweiter)) {
				sText = cursor.getString(0);
				String sSection = cursor.getString(cursor.getColumnIndex("section"));
				// skip texts that are already contained in an earlier one
				boolean bgibt_es_schon = false;
				// Raw texts are compared, so a row reading abc that follows an earlier row xabcx
				// is not appended. Its level is still checked below and can end the walk.
				for (int i = 0; i < alTexte.size(); i++) {
					if (!bgibt_es_schon) {
						if (alTexte.get(i).contains(sText)) {
							bgibt_es_schon = true;
						}
					}
				}
				if (!bgibt_es_schon) {
					alTexte.add(sText);
				}
				iLevel = cursor.getInt(1);
				if (appprop.getsAppType().equals("TEST")) {
					sDebugtext = sText;
				}

				if (iTopLevel < iLevel) {
					boolean bsectionverstecken = false;
					// A hidden subsection is left out but does not stop the walk, so later visible
					// subsections still follow.
					if (alHiddenSections.contains(sSection)) {
						bsectionverstecken = true;
					}

					if ((!bgibt_es_schon) && (!bsectionverstecken)) {

						// modify the text
						if (sType.equals("2")) {
							// Unlike the first row, German subsections get modifyTextSpecial for
							// both text types.
							if (sLang.equals("de")) {
								sText = wikitextfunctions.modifyWikiText(sText,
										true);
								sText = wikitextfunctions.modifyTextSpecial(
										sWikiID, sSection, sText);
							} else {
								if (sLang.equals("es")) {
									sText = wikitextfunctions
											.modifyWikiText_ES(sText, true);
								} else {
									if (sLang.equals("fr")) {
										sText = WikiTextFunctions
												.modifyWikiText_FR(sText, true,
														appprop.sAppLanguage);

									} else {
										if (sLang.equals("en")) {
											sText = wikitextfunctions
													.modifyWikiText_EN(sText,
															true);
										} else {
											sText = WikiTextFunctions
													.modifyWikiText_FR(sText,
															true,
															appprop.sAppLanguage);
										}
									}
								}
							}
						} else {
							if (sLang.equals("de")) {
								sText = wikitextfunctions.modifyWikiText(sText,
										false);
								sText = wikitextfunctions.modifyTextSpecial(
										sWikiID, sSection, sText);
							} else {
								if (sLang.equals("es")) {
									sText = wikitextfunctions
											.modifyWikiText_ES(sText, false);
								} else {
									if (sLang.equals("fr")) {
										sText = WikiTextFunctions
												.modifyWikiText_FR(sText, false,
														appprop.sAppLanguage);
									} else {
										if (sLang.equals("en")) {
											sText = wikitextfunctions
													.modifyWikiText_EN(sText,
															false);
										} else {
											sText = WikiTextFunctions
													.modifyWikiText_FR(sText,
															false,
															appprop.sAppLanguage);
										}
									}
								}
							}
						}

						// A converted part is appended only if the result does not already contain
						// it, with line breaks ignored on both sides. A part that differs from
						// earlier output only by its newlines is therefore dropped.
						if (!sReturn
								.replace("\r", "")
								.replace("\n", "")
								.replace("\r\n", "")
								.contains(
										sText.replace("\r", "")
												.replace("\n", "")
												.replace("\r\n", ""))) {
							sReturn = sReturn + sText;
						}
					}
				} else {
					// A row at the top level or shallower starts the next sibling section, so the
					// walk ends.
					bweiter = false;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}

		if (sReturn == null) {
			sReturn = "";
		}
		System.out.println("sReturn : " + sReturn);

		return sReturn;
	}

	/**
	 * Returns the section name of the row with exactly this sort order, cleaned for use as a
	 * button label; the part after '#' plays no role in the query. With no matching row the result
	 * is the empty string, which disables the button that would show it.
	 */
	public String get_sectionTitle(String sWikiID, Integer ISortOrder) {
		String sSQL = "";
		String sSection = "";
		String sWikiStringforSQL = "";

		// Bei Sektionen in Anker und Sektion splitten !
		if (sWikiID.contains("#")) {
			String sWikiid_ohne_Sektion = sWikiID.substring(0,
					sWikiID.indexOf("#"));
			sWikiStringforSQL = sWikiid_ohne_Sektion;
			String sAnker = sWikiID.substring(sWikiID.indexOf("#") + 1,
					sWikiID.length());
		} else {
			sWikiStringforSQL = sWikiID;
		}

		sSQL = "select section from wikitexts where wikiid='"
				+ sWikiStringforSQL.replace("'", "''") + "' and sortorder="
				+ ISortOrder.intValue() + ";";

		if (!mysqlitedb.isOpen()) {
			opendatabase();
		}

		Cursor cursor;
		cursor = mysqlitedb.rawQuery(sSQL, null);

		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				sSection = cursor.getString(0);
			}
			cursor.close();
		}

		// The pattern ({{ ... }}) is removed before {{ ... }}, so a template in parentheses
		// disappears together with its parentheses. Escaped empty span markup, both double-escaped
		// and single-escaped, is removed last.
		sSection = HtmlManipulator.replaceHtmlEntities(sSection);
		sSection = WikiTextFunctions.removeText2(sSection, "({{", "", "}})");
		sSection = WikiTextFunctions.removeText2(sSection, "{{", "", "}}");
		sSection = WikiTextFunctions.removeText2(sSection, "&amp;lt;", "",
				"&amp;gt;");
		sSection = sSection.replace("&amp;lt;span&amp;gt;&amp;lt;/span&amp;gt;",
				"");
		sSection = sSection.replace("&lt;span&gt;&lt;/span&gt;", "");
		return sSection;
	}

	/**
	 * Computes navigation sort orders with the hidden sections excluded in SQL; with an anchor,
	 * only the first matching row is returned. Otherwise, each level-0 row, the first row after a
	 * level-0 row and every later row at that same level become entries. Rows whose raw text is
	 * contained in an earlier one are skipped.
	 */
	public ArrayList<Integer> getSortorders_new(String sWikiID) {
		String sAusgeschlosseneSektionen = "";
		if (sLang.equals("en")) {
			sAusgeschlosseneSektionen = "'Notes','References','External links','Further reading','See also'";
		} else {
			if (sLang.equals("es")) {
				sAusgeschlosseneSektionen = "'Enlaces externos','Véase también','Véase También','Bibliografía','Notas','Referencias'";
			} else {
				if (sLang.equals("fr")) {
					sAusgeschlosseneSektionen = "'Source','Notes et références','Annexes'";
				}
			}
		}
		ArrayList<Integer> alSortorders = new ArrayList<Integer>();
		Cursor cursor;
		String sSQL = "";
		String sSektion = "";
		String sWikiid_ohne_Sektion = "";

		// open the database
		if (!mysqlitedb.isOpen()) {
			opendatabase();
		}

		int iOldLevel = -1;

		boolean bdirekteinstieg = false;
		// Bei Sektionen in Anker und Sektion splitten !
		if (sWikiID.contains("#")) {
			sWikiid_ohne_Sektion = sWikiID.substring(0, sWikiID.indexOf("#"));
			sSektion = sWikiID.substring(sWikiID.indexOf("#") + 1,
					sWikiID.length());

			try {
				sSQL = "select sortorder,level,wikitext from wikitexts where wikiid='"
						+ sWikiid_ohne_Sektion.replace("'", "''")
						+ "' and wikianchor='"
						+ sSektion.replace("'", "''")
						+ "' order by sortorder asc ;";
				cursor = mysqlitedb.rawQuery(sSQL, null);
			} catch (Exception e) {
				// wenn der Sprung zu Anfang nicht klappt, dann im absoluten
				// Notfall zumindest hierin versuchen
				sSQL = "select sortorder,level,wikitext from wikitexts where wikiid='"
						+ sWikiid_ohne_Sektion.replace("'", "''")
						+ "' and section='"
						+ sSektion.replace("'", "''")
						+ "' order by sortorder asc ;";
				cursor = mysqlitedb.rawQuery(sSQL, null);
			}
			bdirekteinstieg = true;
		} else {
			// The excluded names are spliced in as quoted literals, such as 'Notes','References'.
			// For languages other than en, es and fr the list is empty.
			sSQL = "select sortorder,level,wikitext from wikitexts where wikiid='"
					+ sWikiID.replace("'", "''")
					+ "' and section not in("
					+ sAusgeschlosseneSektionen + ") order by sortorder asc ;";
			cursor = mysqlitedb.rawQuery(sSQL, null);
		}

		ArrayList<String> alTexte = new ArrayList<String>();
		if (cursor != null) {

			cursor.moveToFirst();

			if (bdirekteinstieg) {
				if (!cursor.isAfterLast()) {
					int iActualSortorder = cursor.getInt(0);
					alSortorders.add(iActualSortorder);
				}
			} else {
				while (!cursor.isAfterLast()) {
					int iActualSortorder = cursor.getInt(0);
					int iActualLevel = cursor.getInt(1);
					String sText = cursor.getString(2);
					boolean bgibt_es_schon = false;
					for (int i = 0; i < alTexte.size(); i++) {
						if (!bgibt_es_schon) {
							if (alTexte.get(i).contains(sText)) {
								bgibt_es_schon = true;
							}
						}
					}
					if (!bgibt_es_schon) {
						alTexte.add(sText);

						if (iActualLevel == 0) { // Startlevel wird immer als
													// array-Position genommen
							alSortorders.add(iActualSortorder);
							iOldLevel = iActualLevel;
						} else {
							if (iOldLevel == 0) { // nachdem Level 0 behandelt
													// wurde, wird der nächste
													// Sortorder
													// genommen, ein ev.
													// Überblick
													// wird übersprungen
								alSortorders.add(iActualSortorder);
								iOldLevel = iActualLevel;
							} else {
								if (iOldLevel == iActualLevel) { // jeder
																	// Sortorder
																	// des
																	// gleichen
																	// levels
																	// wird
																	// angeführt
									alSortorders.add(iActualSortorder);
								}
							}
						}
					}
					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		return alSortorders;
	}

	/**
	 * Lists the sort orders the navigation buttons step through, together with the index to start
	 * at. All rows of the article are read in sort order and grouped into sections. A section
	 * whose cleaned text is empty is dropped, and then hidden names and repeated names are
	 * removed.
	 */
	public valueHolder getSortorders(String sWikiID) {
		String sAusgeschlosseneSektionen = "";
		for (int i = 0; i < alHiddenSections.size(); i++) {
			sAusgeschlosseneSektionen = sAusgeschlosseneSektionen + "'"
					+ alHiddenSections.get(i) + "'";
			if (i != alHiddenSections.size() - 1) {
				sAusgeschlosseneSektionen = sAusgeschlosseneSektionen + ",";
			}
		}

		ArrayList<Integer> alSortorders = new ArrayList<Integer>();
		ArrayList<Section> alSections = new ArrayList<Section>();
		Cursor cursor;
		String sSQL = "";
		String sSektion = "";
		String sWikiid_ohne_Sektion = "";

		// open the database
		if (!mysqlitedb.isOpen()) {
			opendatabase();
		}

		int iOldLevel = -1;

		boolean bdirekteinstieg = false;
		// Bei Sektionen in Anker und Sektion splitten !
		if (sWikiID.contains("#")) {
			sWikiid_ohne_Sektion = sWikiID.substring(0, sWikiID.indexOf("#"));
			sSektion = sWikiID.substring(sWikiID.indexOf("#") + 1,
					sWikiID.length());
			// The direct-entry flag is set and then cleared once the article query succeeds, so
			// normally the whole article is grouped and the anchor is resolved by name at the end.
			// The catch branch keeps the flag and queries only rows whose section equals the
			// anchor.
			bdirekteinstieg = true;

			try {
				sSQL = "select sortorder,level,wikitext,section from wikitexts where wikiid='"
						+ sWikiid_ohne_Sektion.replace("'", "''")
						+ "' order by sortorder asc ;";
				cursor = mysqlitedb.rawQuery(sSQL, null);
				bdirekteinstieg = false;
				if (cursor.getCount() == 0) {
					cursor.close();
					sSQL = "select sortorder,level,wikitext,section from wikitexts where wikiid='"
							+ sWikiid_ohne_Sektion.replace("'", "''")
							+ "' order by sortorder asc ;";
					cursor = mysqlitedb.rawQuery(sSQL, null);
					bdirekteinstieg = false;
				}

			} catch (Exception e) {
				// wenn der Sprung zu Anfang nicht klappt, dann im absoluten
				// Notfall zumindest hierin versuchen
				sSQL = "select sortorder,level,wikitext,section from wikitexts where wikiid='"
						+ sWikiid_ohne_Sektion.replace("'", "''")
						+ "' and section='"
						+ sSektion.replace("'", "''")
						+ "' order by sortorder asc ;";
				cursor = mysqlitedb.rawQuery(sSQL, null);
			}
		} else {
			sSQL = "select sortorder,level,wikitext,section from wikitexts where wikiid='"
					+ sWikiID.replace("'", "''")
					+ "' order by sortorder asc ;";
			cursor = mysqlitedb.rawQuery(sSQL, null);
		}

		String sGesamterSektionsText = "";
		ArrayList<String> alSectionnames = new ArrayList<String>();
		int iActualSortorder;
		int iActualLevel;

		if (cursor != null) {

			cursor.moveToFirst();

			if (bdirekteinstieg) {
				if (!cursor.isAfterLast()) {
					iActualSortorder = cursor.getInt(0);
					String sSectionName = cursor.getString(3);
					Section section = new Section(sSectionName,
							iActualSortorder);
					alSections.add(section);
					alSectionnames.add(sSectionName);
				}
			} else {
				// For example, take rows (10, level 0, intro), (20, level 2, ==A==), (30, level 3,
				// body text) and (40, level 2, ==B==). Row 10 opens intro, 20 opens A with empty
				// cleaned text, and 30 adds its text to A. Row 40 keeps A if that text is
				// non-empty and opens B. B is dropped at the end because its heading cleans to
				// empty, leaving 10 and 20.
				while (!cursor.isAfterLast()) {
					iActualSortorder = cursor.getInt(0);
					iActualLevel = cursor.getInt(1);
					String sAktuellerText = cursor.getString(2);
					String sSectionname = cursor.getString(3);

					// A level-0 row opens a section, and its raw text counts as content. The first
					// row after it fixes the navigation level and opens a section, and each later
					// row at exactly that level opens another. Rows at any other level add their
					// cleaned text to the current section.
					if (iActualLevel == 0) { // Startlevel wird immer als
												// array-Position genommen
						Section section = new Section(sSectionname,
								iActualSortorder);
						alSections.add(section);
						iOldLevel = iActualLevel;
						sGesamterSektionsText = sAktuellerText;
					} else {
						if (iOldLevel == 0) { // nachdem Level 0 behandelt
												// wurde, wird der nächste
												// Sortorder
												// genommen, ein ev. Überblick
												// wird übersprungen
							Section section = new Section(sSectionname,
									iActualSortorder);
							alSections.add(section);
							iOldLevel = iActualLevel;
							sGesamterSektionsText = "";
							sGesamterSektionsText = sGesamterSektionsText
									+ ramschweg(sAktuellerText, sSectionname);
						} else {
							if (iOldLevel == iActualLevel) { // jeder Sortorder
																// des gleichen
																// levels wird
																// angeführt
								if (sGesamterSektionsText.equals("")) // wenn
																		// die
																		// vorige
																		// Sektion
																		// nur
																		// aus
																		// Lerrzeichen
																		// bestand

								{
									// Before the next section opens, the previous one is dropped
									// when its cleaned text is empty, such as a row holding only a
									// heading. The first section is never dropped.
									if (alSections.size() > 1) {
										alSections.remove(alSections.size() - 1);
									}
								}
								Section section = new Section(sSectionname,
										iActualSortorder);
								alSections.add(section);
								sGesamterSektionsText = "";
								sGesamterSektionsText = sGesamterSektionsText
										+ ramschweg(sAktuellerText,
												sSectionname);
							} else {
								// wenn's net stimmt einfach zum Text
								// dazutackern
								sGesamterSektionsText = sGesamterSektionsText
										+ ramschweg(sAktuellerText, sSectionname);

							}
						}
					}
					cursor.moveToNext();
				}
				// The last section gets the same check once all rows are read.
				if (sGesamterSektionsText.equals("")) // wenn die vorige
														// Sektion nur aus
														// Lerrzeichen bestand

				{
					if (alSections.size() > 1) {
						alSections.remove(alSections.size() - 1);
					}
				}

			}
			// Only the first section of each name is kept, and hidden names are skipped. On the
			// grouping path alSectionnames grows in step with alSortorders, so position i names
			// the i-th sort order.
			for (int i = 0; i < alSections.size(); i++) {
				String sSectionName = alSections.get(i).sSectionName;
				if (!alSectionnames.contains(sSectionName)) {
					if (!alHiddenSections.contains(sSectionName)) {
						alSortorders.add(alSections.get(i).getiSortorder());
						alSectionnames.add(sSectionName);
					}
				}
			}
		}
		cursor.close();
		// -1 means no sections. Otherwise the index is 0, or, with an anchor, the last position
		// whose section name equals the anchor text exactly.
		Integer index = -1;

		if (alSortorders.size() > 0) {
			index = 0;
			if (!sSektion.equals("")) {
				for (int i = 0; i < alSortorders.size(); i++) {
					if (alSectionnames.get(i).equals(sSektion)) {
						index = i;
					}
				}
			}
		}

		return new valueHolder(alSortorders, index);
	}

	/**
	 * Pairs the sort order list with the start index, so getSortorders can return both from one
	 * pass.
	 */
	class valueHolder {

		ArrayList<Integer> thearray;
		Integer theint;

		public valueHolder(ArrayList<Integer> thearray, Integer theint) {
			this.thearray = thearray;
			this.theint = theint;
		}
	}

	/**
	 * Same grouping as getSortorders, but it returns only the list. With an anchor it first
	 * queries rows whose wikianchor matches; when none do, it reads and groups the whole article.
	 * When some do, the direct-entry branch reads only the first of them.
	 */
	public ArrayList<Integer> getSortorders_old_works(String sWikiID) {
		String sAusgeschlosseneSektionen = "";
		for (int i = 0; i < alHiddenSections.size(); i++) {
			sAusgeschlosseneSektionen = sAusgeschlosseneSektionen + "'"
					+ alHiddenSections.get(i) + "'";
			if (i != alHiddenSections.size() - 1) {
				sAusgeschlosseneSektionen = sAusgeschlosseneSektionen + ",";
			}
		}

		ArrayList<Integer> alSortorders = new ArrayList<Integer>();
		ArrayList<Section> alSections = new ArrayList<Section>();
		Cursor cursor;
		String sSQL = "";
		String sSektion = "";
		String sWikiid_ohne_Sektion = "";

		// open the database
		if (!mysqlitedb.isOpen()) {
			opendatabase();
		}

		int iOldLevel = -1;

		boolean bdirekteinstieg = false;
		// Bei Sektionen in Anker und Sektion splitten !
		if (sWikiID.contains("#")) {
			sWikiid_ohne_Sektion = sWikiID.substring(0, sWikiID.indexOf("#"));
			sSektion = sWikiID.substring(sWikiID.indexOf("#") + 1,
					sWikiID.length());
			bdirekteinstieg = true;

			try {
				sSQL = "select sortorder,level,wikitext,section from wikitexts where wikiid='"
						+ sWikiid_ohne_Sektion.replace("'", "''")
						+ "' and wikianchor='"
						+ sSektion.replace("'", "''")
						+ "' order by sortorder asc ;";
				cursor = mysqlitedb.rawQuery(sSQL, null);
				if (cursor.getCount() == 0) {
					sSQL = "select sortorder,level,wikitext,section from wikitexts where wikiid='"
							+ sWikiid_ohne_Sektion.replace("'", "''")
							+ "' order by sortorder asc ;";
					cursor = mysqlitedb.rawQuery(sSQL, null);
					bdirekteinstieg = false;
				}

			} catch (Exception e) {
				// wenn der Sprung zu Anfang nicht klappt, dann im absoluten
				// Notfall zumindest hierin versuchen
				sSQL = "select sortorder,level,wikitext,section from wikitexts where wikiid='"
						+ sWikiid_ohne_Sektion.replace("'", "''")
						+ "' and section='"
						+ sSektion.replace("'", "''")
						+ "' order by sortorder asc ;";
				cursor = mysqlitedb.rawQuery(sSQL, null);
			}
		} else {
			sSQL = "select sortorder,level,wikitext,section from wikitexts where wikiid='"
					+ sWikiID.replace("'", "''")
					+ "' order by sortorder asc ;";
			cursor = mysqlitedb.rawQuery(sSQL, null);
		}

		String sGesamterSektionsText = "";
		ArrayList<String> alSectionnames = new ArrayList<String>();
		int iActualSortorder;
		int iActualLevel;

		if (cursor != null) {

			cursor.moveToFirst();

			if (bdirekteinstieg) {
				if (!cursor.isAfterLast()) {
					iActualSortorder = cursor.getInt(0);
					String sSectionName = cursor.getString(3);
					Section section = new Section(sSectionName,
							iActualSortorder);
					alSections.add(section);
					alSectionnames.add(sSectionName);
				}
			} else {
				while (!cursor.isAfterLast()) {
					iActualSortorder = cursor.getInt(0);
					iActualLevel = cursor.getInt(1);
					String sAktuellerText = cursor.getString(2);
					String sSectionname = cursor.getString(3);

					if (iActualLevel == 0) { // Startlevel wird immer als
												// array-Position genommen
						Section section = new Section(sSectionname,
								iActualSortorder);
						alSections.add(section);
						iOldLevel = iActualLevel;
						sGesamterSektionsText = sAktuellerText;
					} else {
						if (iOldLevel == 0) { // nachdem Level 0 behandelt
												// wurde, wird der nächste
												// Sortorder
												// genommen, ein ev. Überblick
												// wird übersprungen
							Section section = new Section(sSectionname,
									iActualSortorder);
							alSections.add(section);
							iOldLevel = iActualLevel;
							sGesamterSektionsText = "";
							sGesamterSektionsText = sGesamterSektionsText
									+ ramschweg(sAktuellerText, sSectionname);
						} else {
							if (iOldLevel == iActualLevel) { // jeder Sortorder
																// des gleichen
																// levels wird
																// angeführt
								if (sGesamterSektionsText.equals("")) // wenn
																		// die
																		// vorige
																		// Sektion
																		// nur
																		// aus
																		// Lerrzeichen
																		// bestand

								{
									if (alSections.size() > 1) {
										alSections.remove(alSections.size() - 1);
									}
								}
								Section section = new Section(sSectionname,
										iActualSortorder);
								alSections.add(section);
								sGesamterSektionsText = "";
								sGesamterSektionsText = sGesamterSektionsText
										+ ramschweg(sAktuellerText,
												sSectionname);
							} else {
								// wenn's net stimmt einfach zum Text
								// dazutackern
								sGesamterSektionsText = sGesamterSektionsText
										+ ramschweg(sAktuellerText, sSectionname);

							}
						}
					}
					cursor.moveToNext();
				}
				if (sGesamterSektionsText.equals("")) // wenn die vorige
														// Sektion nur aus
														// Lerrzeichen bestand

				{
					if (alSections.size() > 1) {
						alSections.remove(alSections.size() - 1);
					}
				}

			}
			for (int i = 0; i < alSections.size(); i++) {
				String sSectionName = alSections.get(i).sSectionName;
				if (!alSectionnames.contains(sSectionName)) {
					if (!alHiddenSections.contains(sSectionName)) {
						alSortorders.add(alSections.get(i).getiSortorder());
						alSectionnames.add(sSectionName);
					}
				}
			}
		}
		cursor.close();
		return alSortorders;
	}

	/**
	 * Reduces a row to what is left once headings, '=' signs, line breaks, the section name and
	 * wiki meta strings are removed; the grouping methods only test the result for emptiness. The
	 * match is non-greedy, so ==A== x ==B== loses both headings. ==Battle== with section Battle
	 * becomes empty and skips the template cleanup, which builds a fresh WikiTemplates on each
	 * non-empty call.
	 */
	public String ramschweg(String sAktuellerText, String sSectionName) {
		// strip headings and markup so that only the real text remains
		Pattern p = Pattern.compile("==(.*?)==");
		Matcher m = p.matcher(sAktuellerText);
		while (m.find()) {
			String sTeilString = m.group(0);
			sAktuellerText = sAktuellerText.replace(sTeilString, "");
		}
		sAktuellerText = sAktuellerText.replace("=", "").replace("\n", "");

		sAktuellerText = sAktuellerText.replace(sSectionName, "");

		if (!sAktuellerText.equals("")) {
			WikiTemplates wikitemplates = new WikiTemplates();

			wikitemplates.init();

			String sTextString = WikiTextFunctions.remove_meta_strings(
					sAktuellerText, true, wikitemplates, appprop.sAppLanguage);
			sAktuellerText = sTextString;
		}
		return sAktuellerText;
	}

	/**
	 * Rewrites [[...]] wiki links in two passes. The first collects each link's text, target,
	 * display text and position. After one getLinkInfos query marks which targets exist as events
	 * and their images, the second rebuilds the text. It copies everything between links and
	 * replaces each link with an in-app anchor, bold text, or an anchor followed by a floated
	 * image.
	 */
	private static String generatePictures(String sText) {
		int iSuchPosition = 0;
		ArrayList alPictures = new ArrayList();
		ArrayList<TextLink> alMerkeLinks = new ArrayList<TextLink>();
		boolean bweitersuchen = true;
		boolean Bildrechts = true;
		Log.v("TEXTVIEWER PERFORMANCE", " --- ersteShcluafe --- " + alEvents.size());
		while (bweitersuchen) {
			int iAnfang = sText.indexOf("[[", iSuchPosition);
			int iEnde = sText.indexOf("]]", iAnfang);
			// Only a [[ followed later by ]] counts; an unclosed [[ ends the scan and is left as
			// text.
			if ((iAnfang < iEnde) && (iAnfang != -1) && (iEnde != -1)) {
				// something found
				String sLinkAnzeige = "";
				String sLinkValue = "";
				String sAuschnitt = sText.substring(iAnfang + 2, iEnde);
				String sHilfe = sAuschnitt.replace("</", "");
				// [[Paris|the city]] gives target Paris and display text "the city". When no '|'
				// is found at position 1 or later, the first '/' splits instead, and a link with
				// neither is its own target and display. '</' does not count as a slash for this
				// check.
				if (sHilfe.contains("|") || sHilfe.contains("/")) {
					int itemp = sAuschnitt.indexOf("|");
					if (itemp <= 0) {
						itemp = sAuschnitt.indexOf("/");
					}
					sLinkValue = sAuschnitt.substring(0, itemp);
					sLinkAnzeige = sAuschnitt.substring(itemp + 1,
							sAuschnitt.length());
				} else {
					sLinkAnzeige = sAuschnitt;
					sLinkValue = sAuschnitt;
				}

				TextLink tl = new TextLink();
				tl.sLinkAnzeige = sLinkAnzeige;
				tl.sLinkvalue = sLinkValue;
				tl.sAusschnitt = sAuschnitt;
				tl.iAusschnittAnfang = iAnfang;
				tl.iAusschnittEnde = iEnde;
				alMerkeLinks.add(tl);
				// Scanning resumes at the closing brackets, so links do not overlap; the second
				// pass skips those two brackets when copying.
				iSuchPosition = iEnde;

			} else {
				// nix gefunden
				bweitersuchen = false;
			}
		}

		Log.v("TEXTVIEWER PERFORMANCE", " --- getLinkInfos --- " + alEvents.size());
		getLinkInfos(alMerkeLinks, "1");
		int iTextPosition = 0;
		Log.v("TEXTVIEWER PERFORMANCE", " --- 2. Schlaufe --- " + alEvents.size());
		StringBuffer sbNewText = new StringBuffer("");
		String sLinktext="";
		for (int i = 0; i < alMerkeLinks.size(); i++) {
			TextLink tl = alMerkeLinks.get(i);
			String sLinkAnzeige = tl.sLinkAnzeige;
			String sLinkValue = tl.sLinkvalue;
			String sAusschnitt = tl.sAusschnitt;
			String sImage = tl.sImage;
			int iAnfang = tl.iAusschnittAnfang;
			int iEnde = tl.iAusschnittEnde;
			boolean bLinkvorhanden = tl.isbChronicaArticelvorhanden();
			if (sImage == null) {
				sImage = "";
			}
			
			sLinktext="";		
			// An existing target without an image, or a display text already shown with a picture,
			// becomes a plain in-app link. A target not found as an event becomes bold text. An
			// existing target with an image gets a link plus a picture, and its display text is
			// recorded so a later link with the same display text gets no second picture.
			if (((bLinkvorhanden) && (sImage.equals("")))
					|| (alPictures.contains(sLinkAnzeige))) {

				sLinktext = "<a href=\"chronica:" + sLinkValue + "\">"
						+ sLinkAnzeige + "</a>";
			} else if (!bLinkvorhanden) {
				sLinktext = "<b>" + sLinkAnzeige + "</b>";
			} else if (!sImage.equals("")) {
				// The image file is resolved in the image directory and made relative to it. '#'
				// is encoded as %23 so the WebView does not read it as a URL fragment, and a
				// missing file falls back to a plain link.
				File ftemp = HBFunctions.getEventPictureFile(
						appprop.getsImagesPath(), sImage);
				String sImagePath;
				if (ftemp != null) {
					sImagePath = ftemp.getAbsolutePath();
					sImagePath = sImagePath.replace(
							appprop.getsImagesPath(), "");
					if (sImagePath.contains("#")) {
						sImagePath = sImagePath.replace("#",
								URLEncoder.encode("#"));
					}
				} else {
					sImagePath = "";
				}
				if (sImagePath.equals("")) {
					sLinktext = "<a href=\"chronica:"
							+ sLinkValue + "\">"
							+ sLinkAnzeige + "</a>";
				} else {
					// Each picture also clears floats on its own side, so consecutive pictures on
					// one side stack rather than sit next to each other.
					String sImageTag;
					String sStyle;
					// images alternate between right and left
					if (Bildrechts) {
						sStyle = " style=\"float:right;clear:right;margin:0 5px 0 0;\"";
						Bildrechts = false;
						sImageTag = "<img width=\""
								+ iImageGroesseintext
								+ "\" height=\""
								+ iImageGroesseintext
								+ "\"  "
								+ "src=\"" + sImagePath + "\" " + sStyle + ">";
					} else {
						sStyle = " style=\"float:left;clear:left;margin:0 5px 0 0;\"";
						Bildrechts = true;
						sImageTag = "<img width=\""
								+ iImageGroesseintext
								+ "\" height=\""
								+ iImageGroesseintext
								+ "\"  "
								+ "src=\"" + sImagePath + "\" " + sStyle + ">";

					}
					sLinktext = "<a href=\"chronica:"
							+ sLinkValue + "\">"
							+ sLinkAnzeige + "</a>";
					sLinktext = sLinktext + sImageTag;
				}
				alPictures.add(sLinkAnzeige);
			}

			// Text between the previous link's closing brackets and this link's opening brackets
			// is copied unchanged.
			sbNewText.append(sText.substring(iTextPosition, iAnfang));
			sbNewText.append(sLinktext);
			iTextPosition = iEnde + 2;	
		}

		Log.v("TEXTVIEWER PERFORMANCE", " --- Nach 2. Schlaufe --- " + alEvents.size());
		sbNewText.append(sText.substring(iTextPosition, sText.length()));

		return sbNewText.toString();
	} // ende von generatePictures

	/**
	 * getIdentifier returns 0 for an unknown name and getString(0) throws. A missing resource
	 * therefore yields a non-empty placeholder, which as a button label still enables the button.
	 */
	String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		String sReturn = "";
		try {
			int resId = getResources().getIdentifier(aString, "string",
					packageName);
			sReturn = getString(resId);
		} catch (Exception e) {
			sReturn = "String not found for'" + aString + "'";
		}
		return sReturn;
	}

	/**
	 * Checks for id 0 instead of catching an exception, and returns the default for unknown names.
	 */
	private String getStringResourceOrDefault(String aString, String sDefault) {
		int resId = getResources().getIdentifier(aString, "string",
				getPackageName());
		return (resId == 0) ? sDefault : getString(resId);
	}

	/**
	 * Returns the picture of an event (type 1) or phase (type 0) as a path relative to the image
	 * directory, with '#' encoded. Type 2, no row, an empty image value or a missing file give an
	 * empty string. For events a case-insensitive lookup is tried first, and a second lookup on
	 * the id as given runs only when that finds nothing.
	 */
	public static String get_picture_path(String sWikiID, String sTextType) {
		String sReturn = "";
		String sSQL = "";
		String sVersuch1 = "select image from historyevents where lower(wikiid) like '"
				+ sWikiID.toLowerCase().replace("'", "''") + "'";
		String sVersuch2 = "select image from historyevents where wikiid like '"
				+ sWikiID.replace("'", "''") + "'";
		if (!sTextType.equals("2")) {
			Cursor cursor;
			// for events
			if (sTextType.equals("1")) {

				sSQL = sVersuch1;

				cursor = mysqlitedb.rawQuery(sSQL, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						sReturn = cursor.getString(0);
					}
					cursor.close();
				}
				
				if (sReturn.equals("")){
					sSQL = sVersuch2;

					cursor = mysqlitedb.rawQuery(sSQL, null);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							sReturn = cursor.getString(0);
						}
						cursor.close();
					}
					
				}
				

				// for phases
			} else {
				if (sTextType.equals("0")) {
					sSQL = "select image from historyphases where lower(wikiid) like '"
							+ sWikiID.toLowerCase().replace("'", "''") + "'";

					cursor = mysqlitedb.rawQuery(sSQL, null);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							sReturn = cursor.getString(0);
						}
						cursor.close();
					}
				}
			}

		}
		if ((sReturn == null) || (sReturn.equals(""))) {
			sReturn = "";
		} else {
			File ftemp = HBFunctions.getEventPictureFile(
					appprop.getsImagesPath(), sReturn);
			if (ftemp != null) {
				// Stripping the image directory prefix leaves a path relative to the base URL used
				// by loadDataWithBaseURL.
				sReturn = ftemp.getAbsolutePath().replace(
						appprop.getsImagesPath(), "");
			} else {
				sReturn = "";
			}
		}

		if (sReturn.contains("#")) {
			sReturn = sReturn.replace("#", URLEncoder.encode("#"));
		}
		return sReturn;
	}

	/**
	 * Tells whether an event (type 1) or phase (type 0) row matches the id through LIKE; type 2
	 * and any other type give false.
	 */
	public static boolean isLinkexists(String sWikiID, String sType) {
		boolean bexists = false;
		if (!sType.equals("2")) { // no link is clickable when sType is 2
			// check for historyevent
			Cursor cursor;
			String sSQL = "";
			if (sType.equals("1")) {
				sSQL = "select wikiid from historyevents where wikiid like '"
						+ sWikiID.replace("'", "''") + "'";
				cursor = mysqlitedb.rawQuery(sSQL, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						bexists = true;
					}
					cursor.close();
				}
				// for phases
			} else {
				if (sType.equals("0")) {

					sSQL = "select image from historyphases where wikiid like '"
							+ sWikiID.replace("'", "''") + "'";
					cursor = mysqlitedb.rawQuery(sSQL, null);
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							bexists = true;
						}
						cursor.close();
					}
				}
			}
		}
		return bexists;
	}

	// looks up all links of a text with a single query
	public static void getLinkInfos(ArrayList<TextLink> alLinks, String sType) {
		// check for historyevent
		Cursor cursor;
		// Marks links in place. All targets go into one quoted, comma-separated IN list, such as
		// 'Paris','Rome', so a single query serves the whole text. Every link whose target or
		// display text equals a returned id receives that row's image and the existence flag.
		// generatePictures passes type 1.
		String sSQL = "";
		String sWikiIDs = "";
		for (int i = 0; i < alLinks.size(); i++) {
			sWikiIDs = sWikiIDs + "'"
					+ alLinks.get(i).sLinkvalue.replace("'", "''") + "'";
			if (alLinks.size() > i + 1) {
				sWikiIDs = sWikiIDs + ",";
			}
		}

		if (!sType.equals("2")) {// no link is clickable when sType is 2

			if (sType.equals("1")) {
				sSQL = "select wikiid,image from historyevents where wikiid in ("
						+ sWikiIDs + ")";

				// For app types starting with WGD, only events whose computed year lies between
				// 1600 and 1800 count as existing; this is the same year expression that
				// setEventProps uses.
				if (appprop.sAppType.startsWith("WGD")) {
					String sYear = " (year-(rowid/5)+(rowid/2)) ";
					sSQL = sSQL + " and " + sYear + ">=1600 and " + sYear
							+ "<=1800 ";
				}

				// Opens the shared handle when no instance has opened it yet.
				if (mysqlitedb == null) {
					opendatabase();
				}
				cursor = mysqlitedb.rawQuery(sSQL, null);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							String sWiki = cursor.getString(0);
							String sImage = cursor.getString(1);

							for (int i = 0; i < alLinks.size(); i++) {
								if (alLinks.get(i).sLinkAnzeige.equals(sWiki)
										|| alLinks.get(i).sLinkvalue
												.equals(sWiki)) {
									alLinks.get(i).sImage = sImage;
									alLinks.get(i)
											.setbChronicaArticelvorhanden(true);
								}
							}
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
				// for phases
			} else {
				if (sType.equals("0")) {

					sSQL = "select image from historyphases where wikiid = ("
							+ sWikiIDs + ")";
					cursor = mysqlitedb.rawQuery(sSQL, null);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								String sWiki = cursor.getString(1);
								String sImage = cursor.getString(0);
								for (int i = 0; i < alLinks.size(); i++) {
									if (alLinks.get(i).sLinkAnzeige
											.equals(sWiki)) {
										alLinks.get(i).sImage = sImage;
									}
								}
								cursor.moveToNext();
							}
						}
						cursor.close();
					}
				}
			}
		}
	}// ende von getLinkInfos

	/**
	 * Gunzips the whole blob byte by byte into memory, then decodes it as ISO-8859-1 for German
	 * and UTF-8 otherwise. An IOException, such as input that is not gzip data, is rethrown
	 * unchecked; get_big_wiki_text catches it around its call.
	 */
	public static String decompress(byte[] contentBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(
					contentBytes));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int value = 0;
			while (value != -1) {
				value = gis.read();
				if (value != -1) {
					baos.write(value);
				}
			}
			gis.close();
			baos.close();
			String sReturn;
			if (appprop.getsAppLanguage().equals("de")) {
				sReturn = new String(baos.toByteArray(), "ISO-8859-1");
			} else {
				sReturn = new String(baos.toByteArray(), "UTF-8");
			}
			return sReturn;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static final int SEARCH_MENU_ID = Menu.FIRST;

	/**
	 * Adds a single search item labelled with the localized resource for the app language;
	 * returning true shows the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String sText = "";
		sText = getStringResourceByName("sucheintextview_"
				+ appprop.getsAppLanguage());
		menu.add(0, SEARCH_MENU_ID, 0, sText);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SEARCH_MENU_ID:
			search();
			break;
		}
		return true;
	}

	/**
	 * Builds the search bar once: a find-next button, a close button and a text box are added to
	 * the container. The flag prevents a second set while the bar is shown, and the close button
	 * removes all views from the container and clears the flag. Labels use the language-specific
	 * resources when present and the English ones otherwise.
	 */
	public void search() {

		if (!btestsearchactiv) {

			String ssearch_next = getStringResourceByName("searchnext_en");
			String ssearch_close = getStringResourceByName("searchclose_en");
			String ssearch_search = getStringResourceByName("search_search_en");
			try {
				ssearch_next = getStringResourceOrDefault("searchnext_"
						+ appprop.getsAppLanguage(), ssearch_next);
				ssearch_close = getStringResourceOrDefault("searchclose_"
						+ appprop.getsAppLanguage(), ssearch_close);
				ssearch_search = getStringResourceOrDefault("search_search_"
						+ appprop.getsAppLanguage(), ssearch_search);
			} catch (Exception ex) {

			}
			container = (LinearLayout) findViewById(this.getResources()
					.getIdentifier("layoutId", "id", this.getPackageName()));
			GradientDrawable border = new GradientDrawable();
			border.setShape(GradientDrawable.RECTANGLE);
			border.setStroke(3, Color.GRAY);
			border.setColor(Color.LTGRAY);
			nextButton = new Button(this);
			nextButton.setText(ssearch_next);
			nextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					wv.findNext(true);
				}
			});
			nextButton.setBackgroundColor(Color.LTGRAY);
			nextButton.setTextColor(Color.BLACK);
			nextButton.setBackgroundDrawable(border);
			nextButton.setLineSpacing(-4, 1);
			nextButton.setPadding(5, 1, 5, 1);
			container.addView(nextButton);

			closeButton = new Button(this);
			closeButton.setText(ssearch_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					btestsearchactiv = false;
					container.removeAllViews();
				}
			});

			closeButton.setBackgroundColor(Color.LTGRAY);
			closeButton.setTextColor(Color.BLACK);
			closeButton.setBackgroundDrawable(border);
			closeButton.setLineSpacing(-4, 1);
			closeButton.setPadding(5, 1, 5, 1);
			container.addView(closeButton);

			findBox = new EditText(this);
			findBox.setTextColor(Color.BLACK);
			findBox.setHintTextColor(Color.LTGRAY);
			findBox.setMinEms(30);
			findBox.setSingleLine(true);
			findBox.setHint(ssearch_search);

			findBox.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							// Enter searches the whole page; returning false lets the text box
							// process the key as well.
							wv.findAll(findBox.getText().toString());
							// highlight the matches via the hidden WebView API
							try {
								// Two attempts are made, first among all declared methods and then
								// through the public signature. Each attempt ignores any failure,
								// so where the method is absent only findAll takes effect.
								Method[] m = WebView.class.getDeclaredMethods();
								for(Method method : m ){
									if(method.getName().equals("setFindIsUp")){
										method.setAccessible(true);
										method.invoke(wv, true);
										break;
									}
								}
			                } catch (Exception e) {}
			                
			                try {
			                Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
			                m.invoke(wv, true);
			                } catch (Exception e) {}
		
							return false;
						}
					}
					return false;

				}
			});

			container.addView(findBox);
		}
		// Set on every call, including when the bar already existed.
		btestsearchactiv = true;
	}

	/**
	 * Opens the database file at the configured path and name read-only, and only while the static
	 * handle is still null.
	 */
	public static void opendatabase() {
		if (mysqlitedb == null) {
			mysqlitedb = SQLiteDatabase.openDatabase(appprop.getsDatabasePath()
					+ appprop.getsDatabasename(), null,
					SQLiteDatabase.OPEN_READONLY);
		}
	}

	/**
	 * Starts the bookmark screen with the current place, and its result comes back to
	 * onActivityResult under request code 1. The title travels under the key titel, and the text
	 * type comes from the field rather than from a parameter.
	 */
	public void addBookmark(final String sActualWikiid,
			final String sActualTitle, final String sActualDate,
			final String sType, final int iPosition, final int iSection,
			final String sMonth, final String sYear) {
		Intent myBookmarksIntent = new Intent(this, BookmarkActivity.class);
		myBookmarksIntent.putExtra("wikiid", sActualWikiid);
		myBookmarksIntent.putExtra("titel", sActualTitle);
		myBookmarksIntent.putExtra("date", sActualDate);
		myBookmarksIntent.putExtra("type", sType);
		myBookmarksIntent.putExtra("texttype", sTextType);
		myBookmarksIntent.putExtra("position", String.valueOf(iPosition));
		myBookmarksIntent.putExtra("section", String.valueOf(iSection));
		myBookmarksIntent.putExtra("year", sYear);
		myBookmarksIntent.putExtra("month", sMonth);
		startActivityForResult(myBookmarksIntent, 1);

	}

	/**
	 * Finishes with a jumpmap result carrying the article id. When this activity runs inside a
	 * parent activity, the result is set on the parent instead.
	 */
	public void showonmap(String sActualWikiid) {
		Intent data = new Intent();
		data.putExtra("function", "jumpmap");
		data.putExtra("wikiid", sActualWikiid);
		if (getParent() == null) {
			setResult(RESULT_OK, data);
		} else {
			getParent().setResult(RESULT_OK, data);
		}
		finish();
	}

	/**
	 * Opens an article. setEventProps loads its title, date and coordinates, getSortorders lists
	 * its sections, and an id with '#' replaces the requested section index with the anchored one.
	 * With no sections it shows the localized not-found text, detaches the buttons and returns
	 * false. Otherwise the buttons are reattached when there is more than one section, and
	 * loadData shows the section at the unchecked index, handling an out-of-range one itself.
	 */
	public boolean showTextforEvent(String sWiki, int iSection) {
		Log.v("TEXTVIEWER PERFORMANCE", " --- START --- " + alEvents.size());
		boolean btextgefunden = false;
		setEventProps(sWiki);
		Log.v("TEXTVIEWER PERFORMANCE", " --- VOR SORTORDERS --- ");
		valueHolder vh = getSortorders(sWiki);

		alSortOrders = vh.thearray;
		if (sWiki.contains("#")) {
			iSection = vh.theint;
		}
		Log.v("TEXTVIEWER PERFORMANCE", " --- NACH SORTORDERS --- ");
		Log.v("TEXTVIEWER PERFORMANCE", " --- VOR loadData --- ");
		if (alSortOrders.size() == 0) {
			textviewerlayout.removeView(buttons);
			bbuttonsvisible = false;
			String sMessage = getStringResourceByName("textnichtda_"
					+ appprop.getsAppLanguage());
			wv.loadDataWithBaseURL("", sMessage, "text/html", "utf-8", "");
		} else if (alSortOrders.size() == 1) {
			if (bbuttonsvisible) {
			}
			iOrderIndex = iSection;
			// Type 1 is passed regardless of the current sTextType.
			loadData(sWiki, "1", alSortOrders, iOrderIndex);
			btextgefunden = true;
		} else {
			if (!bbuttonsvisible) {
				textviewerlayout.addView(buttons);
				bbuttonsvisible = true;
			}

			iOrderIndex = iSection;
			loadData(sWiki, "1", alSortOrders, iOrderIndex);
			btextgefunden = true;
		}
		Log.v("TEXTVIEWER PERFORMANCE", " --- NACH loadData --- ");

		return btextgefunden;
	}

	/**
	 * Records the article id. If historyevents has a row for it, the text type becomes 1 and the
	 * title, computed year, month and day are set, with 0 becoming empty for month and day. With
	 * maps enabled, latitude and longitude are read too, where 0 and 99999 become empty. Without a
	 * row, the previous title, date and coordinates remain. Finally, with maps enabled, the map
	 * button is shown only when both coordinates are set.
	 */
	public void setEventProps(String sWikiID) {
		// aktuelle Props merken
		this.sWikiID = sWikiID;

		// open the database
		if (!mysqlitedb.isOpen()) {
			opendatabase();
		}

		String sSQL = "";
		boolean bwithmaps = appprop.isBwithmaps();
		// define the calculated year
		String sYearcalc = " (year-(rowid/5)+(rowid/2)) ";

		// The year is the SQL expression on year and rowid, the same one getLinkInfos uses for its
		// year filter.
		if (bwithmaps == true) {
			sSQL = "select title," + sYearcalc
					+ " year,month,day,lat,long from historyevents where "
					+ "wikiid='" + sWikiID.replace("'", "''") + "'";
		} else {
			sSQL = "select title," + sYearcalc
					+ " year,month,day from historyevents where " + "wikiid='"
					+ sWikiID.replace("'", "''") + "'";
		}

		Cursor cursor;
		cursor = mysqlitedb.rawQuery(sSQL, null);

		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				sTextType = "1";
				sTitle = cursor.getString(0);
				int iYear = cursor.getInt(1);
				int iMonth = cursor.getInt(2);
				int iDay = cursor.getInt(3);
				if (bwithmaps == true) {
					float poslat = cursor.getFloat(4);
					float poslong = cursor.getFloat(5);
					if ((poslat != 0) && (poslat != 99999)) {
						sLat = String.valueOf(poslat);
					} else {
						sLat = "";
					}

					if ((poslong != 0) && (poslong != 99999)) {
						sLong = String.valueOf(poslong);
					} else {
						sLong = "";
					}
				}

				sYear = String.valueOf(iYear);
				if (iMonth != 0) {
					sMonth = String.valueOf(iMonth);
				} else {
					sMonth = "";
				}
				if (iDay != 0) {
					sDay = String.valueOf(iDay);
				} else {
					sDay = "";
				}
			}
		}
		cursor.close();

		if (appprop.isBwithmaps()) {
			if (sLong.equals("") || sLat.equals("")) {
				imgbuttonworldmap.setVisibility(View.GONE);
			} else {
				imgbuttonworldmap.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Diagonal in inches, from each axis's pixels divided by that axis's dpi. For example, 1080 x
	 * 1920 px at 480 dpi gives 2.25 and 4 inches, so sqrt(5.0625 + 16) ≈ 4.59, and onCreate picks
	 * NORMAL.
	 */
	public double getScreenInches() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;
	}

	/**
	 * Rounds xdpi times 0.3937 inches per cm to the nearest integer; for example, 480 dpi gives
	 * 188.98 + 0.5, truncated to 189 pixels per cm.
	 */
	public int getpixelperCM() {
		// from xdpi get xDpiInCentimeters
		float fpixelperinch = getPixelsperInch();
		float finchpercm = (float) 0.393700787;
		int iPixelperCm = (int) ((finchpercm * fpixelperinch) + 0.5);
		return iPixelperCm;

	}

	public float getPixelsperInch() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float fpixelperinch = dm.xdpi;
		return fpixelperinch;
	}

	/**
	 * Keeps the toolbar at least 0.65 cm tall; for example, 189 px per cm gives 122 px. Only a
	 * smaller layout height is replaced. WRAP_CONTENT and MATCH_PARENT are negative constants, so
	 * they are always replaced by this fixed minimum.
	 */
	public void setToolbarHeight() {
		int iactualHeight = li.getLayoutParams().height;
		Log.v("DEBUG TEXTVIEWER", "Toolbar Height iactualHeight : "+iactualHeight);
		float fMinimalHeightinCM = (float) 0.65;
		int iMinimalHeightinPixel = (int) (getpixelperCM() * fMinimalHeightinCM);
		Log.v("DEBUG TEXTVIEWER", "Toolbar Height iMinimalHeightinPixel : "+iMinimalHeightinPixel);
		if (iMinimalHeightinPixel > iactualHeight) {
			li.getLayoutParams().height = iMinimalHeightinPixel;
			li.requestLayout();
		}
	}

	/**
	 * Pushes the current article, section index, scroll offset and text type as a text entry onto
	 * the shared access history, in the form the Back key restores.
	 */
	public void bookmarkactualtext() {
		Bookmark bookmark = new Bookmark();
		bookmark.sWikiid = sWikiID;
		bookmark.sSection = String.valueOf(iOrderIndex);
		bookmark.sTextPosition = String.valueOf(wv.getScrollY());
		bookmark.sTextType = sTextType;
		bookmark.sType = "textbookmark";
		appprop.alAccessHistory.add(bookmark);

	}

	/**
	 * Pops the newest history entry if there is one; the link handler calls it when a followed
	 * link found no text.
	 */
	public void removelastbokmark() {
		if (appprop.alAccessHistory.size() > 0) {
			appprop.alAccessHistory.remove(appprop.alAccessHistory.size() - 1);
		}
	}

	/**
	 * Runs on the UI thread and highlights every occurrence of a fixed search string in the page.
	 */
	private Handler JumptoTextHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			wv.findAll("Academ");
		}
	};

	/**
	 * Enables each navigation button only for a real label, one that is neither empty nor ?.
	 * Labels are rendered as HTML so that entities in section titles display as characters. It
	 * does not touch the progress dialog.
	 */
	private Handler CloseProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String snachher = b.getString("nachher");
			String svorher = b.getString("vorher");

			if (snachher.equals("") || snachher.equals("?")) {
				bnachher.setEnabled(false);
			} else {
				bnachher.setEnabled(true);
			}
			if (svorher.equals("") || svorher.equals("?")) {
				bvorher.setEnabled(false);
			} else {
				bvorher.setEnabled(true);
			}
			bnachher.setText(Html.fromHtml(snachher));
			bvorher.setText(Html.fromHtml(svorher));
			wv.invalidate();
		}
	};

	/**
	 * Posts the page load, which reads sHTML when the runnable runs. It then updates the labels
	 * like CloseProgressHandler and dismisses the dialog from the most recent loadData call.
	 */
	private Handler ShowHTMLinWebview = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			wv.post(new Runnable() {

				public void run() {
					wv.loadDataWithBaseURL("file:///"
							+ appprop.getsImagesPath(), sHTML, "text/html",
							"utf-8", "");
				}
			});

			Bundle b = msg.getData();
			String snachher = b.getString("nachher");
			String svorher = b.getString("vorher");

			if (snachher.equals("") || snachher.equals("?")) {
				bnachher.setEnabled(false);
			} else {
				bnachher.setEnabled(true);
			}
			if (svorher.equals("") || svorher.equals("?")) {
				bvorher.setEnabled(false);
			} else {
				bvorher.setEnabled(true);
			}
			bnachher.setText(Html.fromHtml(snachher));
			bvorher.setText(Html.fromHtml(svorher));
			wv.invalidate();
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
	};

	/**
	 * Fetches one section of a page from the language's Wikipedia through its api.php query
	 * endpoint. It returns the response body with the lines joined without separators; on an error
	 * it returns whatever was read before it. It blocks on network I/O, so it must not run on the
	 * UI thread, and the title goes into the URL as given.
	 */
	public String getTextfromWikiOnline(String sWiki, int iSection,
			String sLanguage) {
		String sWikiurl = sLanguage + ".wikipedia.org";
		String sURL = "http://" + sWikiurl + "/"
				+ "w/api.php?action=query&prop=revisions&rvlimit=1&titles="
				+ sWiki + "&rvprop=content&rvsection=" + iSection;
		String zeile = "";
		String sText = "";

		URL url;
		try {
			url = new URL(sURL);
			InputStream urlinstr = url.openStream();
			InputStreamReader isr = new InputStreamReader(urlinstr, "UTF-8");

			// Buffered Reader erzeugen
			BufferedReader br = new BufferedReader(isr);
			// Zeilen lesen und zusammenhängen
			zeile = br.readLine();
			while (zeile != null) {
				sText = sText + zeile;
				// Zeile neu einlesen
				zeile = br.readLine();
			}

			// Reader schließen
			br.close();

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sText;
	}

	/**
	 * Looks up the wiki URL part for the id in both events and phases. It returns the first
	 * distinct value, or an empty string when neither table has the id.
	 */
	public String getwikireference(String sWikiid) {
		String sSQL = "";
		String sWikiurl = "";
		// open the database
		if (!mysqlitedb.isOpen()) {
			opendatabase();
		}

		boolean bwithmaps = appprop.isBwithmaps();

		sSQL = sSQL + "select distinct wikiurl from ";
		sSQL = sSQL + "( ";
		sSQL = sSQL + "select wikiurl from historyevents where wikiid='"
				+ sWikiid.replace("'", "''") + "' ";
		sSQL = sSQL + "union  ";
		sSQL = sSQL + "select wikiurl from historyphases where wikiid='"
				+ sWikiid.replace("'", "''") + "' ";
		sSQL = sSQL + ") ";
		Cursor cursor;

		cursor = mysqlitedb.rawQuery(sSQL, null);

		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				sWikiurl = cursor.getString(0);
			}
		}
		cursor.close();

		return sWikiurl;
	}

	/**
	 * Builds an HTML attribution that names the source article, links to it on the language's
	 * Wikipedia and links to the share-alike license. German gets an empty string, while English
	 * and every other language get the same English text.
	 */
	public String create_Creative_Commons_Meldung(String sWiki, String sLang) {
		String sReturn = "";
		String sWikiurl = getwikireference(sWiki);

		if (!sLang.equals("de")) {
			if (sLang.equals("en")) {
				sReturn = "This article uses material from the Wikipedia article <a ";
				sReturn = sReturn
						+ "href=\"http://"
						+ sLang
						+ ".wikipedia.org/wiki/"
						+ sWikiurl
						+ "\">\""
						+ sWiki
						+ "\"</a>,";
				sReturn = sReturn
						+ "which is released under the <a href=\"http://creativecommons.org/licenses/by-sa/3.0/\">Creative Commons Attribution-Share-Alike License 3.0</a>";
			} else { // other languages than English
				sReturn = "This article uses material from the Wikipedia article <a ";
				sReturn = sReturn
						+ "href=\"http://"
						+ sLang
						+ ".wikipedia.org/wiki/"
						+ sWikiurl
						+ "\">\""
						+ sWiki
						+ "\"</a>,";
				sReturn = sReturn
						+ "which is released under the <a href=\"http://creativecommons.org/licenses/by-sa/3.0/\">Creative Commons Attribution-Share-Alike License 3.0</a>";
			}
		}
		return sReturn;
	}
}// End of Activity

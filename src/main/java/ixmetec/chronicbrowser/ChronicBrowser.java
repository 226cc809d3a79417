/*
 * Main activity that starts the app, picks a start path and then routes every user action.
 * onCreate resets the shared AppProperties, sets up analytics, a process-wide crash handler,
 * preferences and screen sizes, then calls LoadModule. LoadModule chooses between an update
 * dialog, a license check, loading local data, or an exit-only first-start dialog. The views are
 * built later, by init_GUI, when the "finished" or "finished_downloading" command arrives through
 * interact; interact is the string-keyed dispatcher that receives this activity as its
 * InteractActivity target. State is shared through singletons (AppProperties, Layouts,
 * MainMenuManager, ZoomHandler, MapManager, ActualDate) and through sViewMode, which
 * switchViewMode uses to swap the children of the root LinearLayout tbl between
 * gallery-plus-timeline and the world map.
 */
package ixmetec.chronicbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ixmetec.library.ChronicaPreferences;
import ixmetec.library.Layouts;

public class ChronicBrowser extends Activity implements InteractActivity {
    /**
     * Codes compared with the Integer error code carried by the "licenceCheckfinished" command;
     * only an exact match runs license_checked_and_ok or license_checked_and_not_ok, and every
     * other code still reaches the dialog for its status.
     */
    private static final int LICENCED = 0x100;
    private static final int NOT_LICENSED = 0x231;
    HistoryGallery historygallery;
    WorldMap worldmap;
    LinearLayout tbl;
    TimelineNew timeline;
    /**
     * Static, so one AppProperties singleton is shared by every instance of this activity and
     * fetched at class load, before onCreate. onCreate then resets it to the "WGD" profile before
     * any other code reads it.
     */
    static AppProperties appprop = AppProperties.getInstance();
    ChronicaPreferences chronicapreferences;
    /**
     * iPreviousVersionCode is the value stored under "appversioncode" before this launch
     * overwrites it, or 0 when none is stored. iVersionCode comes from PackageInfo and stays 0 if
     * the package lookup fails.
     */
    int iPreviousVersionCode, iVersionCode;
    Layouts layouts;
    MainActivityHelperClass mainHelper;
    ChronicaMap chronicamap;
    ProgressDialog progressDialog;
    ImageAdapterSCard imageAdapter;
    ChronicaApplication chronicaApplication;
    /**
     * Set to true only at the end of init_GUI. onConfigurationChanged checks it because the resize
     * code dereferences timeline and historygallery, which are null until init_GUI has run.
     */
    private boolean viewsinitialized = false;
    /**
     * While true, the back key branch does nothing here, so the key falls through to Activity's
     * default handling.
     */
    public boolean migrationrunning = false;
    /**
     * Starts as "Timeline" with a capital T, but switchViewMode lowercases its argument and
     * compares it exactly with this field. A first switch to "timeline" therefore still rebuilds
     * the views, and after any switch the field holds the lowercase name. Other readers lowercase
     * it before comparing.
     */
    String sViewMode = "Timeline";
    MainMenuManager MainMenu = MainMenuManager.getInstance();
    /**
     * Created during construction, so it is bound to the main thread's Looper. It is handed to the
     * timeline scroll methods, and any message it receives, whatever its content, only invalidates
     * the timeline so the redraw happens on the UI thread.
     */
    private Handler UpdateTimeline = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timeline.invalidate();
        }
    };

    /**
     * Passes straight through to Activity.startActivity; the "contact" command and activityStarter
     * both go through it.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Trims the LRU cache only when the singleton and its lrucache both exist, and empties the
     * timeline's map of scaled bitmaps when the timeline already exists. This keeps it usable
     * before init_GUI has created the views. super runs last.
     */
    public void onLowMemory() {
        String teststring = "reduce Cache";
        Log.v("DEBUG MEMORY", teststring);
        LRUCacheManager lrucachemanager = LRUCacheManager.getInstance();
        if (lrucachemanager != null && lrucachemanager.lrucache != null) {
            lrucachemanager.reduceCache();
        }
        if (timeline != null && timeline.getHmScaledBitmaps() != null) {
            timeline.getHmScaledBitmaps().clear();
        }
        teststring = "Cache reduced ...";
        Log.v("DEBUG MEMORY", teststring);
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mainHelper is created in onCreate, so this relies on onCreate having run. The current
        // view mode is handed to the helper's preference save.
        mainHelper.savepreferences(sViewMode);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Hard-wired to false, so unittest runs only when this local is edited. unittest ends the
        // process with System.exit, so it must not be switched on in a normal build.
        boolean unittests = false;
        if (unittests)
            unittest();

        getApplicationContext().getPackageName();

        // The properties are reset before anything else reads appprop: Layouts below takes the app
        // language from it, and the preferences take the app type.
        appprop.resetProperties("WGD");
        chronicaApplication = ChronicaApplication.getInstance();

        Display display = getWindowManager().getDefaultDisplay();
        Resources resources = getResources();
        // Layouts is a singleton built from the default display, the resources, the package name
        // and the language set by the reset above. ChronicaMap below needs its density, so this
        // must come first.
        layouts = Layouts.getInstance(display, resources, this.getPackageName(),
                appprop.getsAppLanguage());

        // Analytics records the start screen, then sends a view hit that opens a new session.
        chronicaApplication.googleanalyticstracker.setScreenName("START CHRONICA");
        chronicaApplication.googleanalyticstracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());

        // The helper must exist before the crash handler is installed, because that handler uses
        // it to format the exception and to start the error activity.
        mainHelper = new MainActivityHelperClass(this, appprop);
        // Default handler for every thread in the process. It logs the crash, sends a fatal
        // exception hit with the helper's text, starts the error activity and calls
        // System.exit(0), so the process ends right after handing the text off.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                Log.e("ERROR", "OMG! Uncaught Exception!");
                String sErrorString = mainHelper.getExceptionString(paramThrowable);
                chronicaApplication.googleanalyticstracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(sErrorString)
                        .setFatal(true)
                        .build());

               mainHelper.startactivityError(sErrorString);
                System.exit(0);
            }
        });

        // The map object is sized from the display density that Layouts computed above.
        chronicamap = new ChronicaMap(layouts.getfDensityDpi());

        // A permitAll thread policy on this thread means StrictMode reports no blocking disk or
        // network call made here, which covers the work LoadModule does on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Window features must be requested before any content view is set; setContentView happens
        // only later, in init_GUI.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        chronicapreferences = ChronicaPreferences.getInstance();
        // Preferences are keyed by the app type, so this runs after the reset that sets the type.
        chronicapreferences.init(getApplicationContext(), appprop.getsAppType());

        // An empty stored value is treated as no previous version and gives 0. Otherwise the
        // string is parsed, for example "12" becomes 12.
        if (!(chronicapreferences.getPreferenceValue("appversioncode").equals(""))) {
            iPreviousVersionCode = Integer.valueOf(chronicapreferences
                    .getPreferenceValue("appversioncode"));
        } else {
            iPreviousVersionCode = 0;
        }

        try {
            // The new versionCode is written back at once, so the next launch reads it as its
            // previous version. For example, stored "12" with version 13 installed gives
            // iPreviousVersionCode 12, and the stored value becomes "13".
            PackageInfo myInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            iVersionCode = myInfo.versionCode;
            chronicapreferences.setPreferenceValue("appversioncode", String.valueOf(iVersionCode));
            mainHelper.setiVersionCode(iVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int iScreenHeight;
        int iScreenWidth;
        // The pixel size goes into Layouts before LoadModule so later code can read it.
        // reinit_sizes_after_config_changed repeats these steps after a rotation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        iScreenHeight = dm.heightPixels;
        iScreenWidth = dm.widthPixels;
        layouts.setiScreenHeight(iScreenHeight);
        layouts.setiScreenWidth(iScreenWidth);
        mainHelper.setAppprop(appprop);
        // The boolean result is ignored; LoadModule itself chooses and starts the start path.
        LoadModule();
    }

    /**
     * finish alone would leave the process and all static singletons alive. Killing the process
     * discards that state, so the next launch starts from onCreate with fresh singletons.
     */
    public void exitApp() {
        finish();
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Apart from requestCode 42, which is skipped, the
        // branch taken depends on the "function" extra and not on the request code, so results
        // from Search, Help, Options, Bookmark and Info all pass through the same dispatch.
        if (resultCode == Activity.RESULT_OK) {

            // Fetched for every OK result but read only by the "jumpmap" branch.
            ArrayList<Event> alEvents = HistoryData.getEvents();

            if (requestCode == 42) {

            } else {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String sFunction = extras.getString("function");
                    if (sFunction == null || sFunction.equals("")) {
                        String sWikiid = extras.getString("wikiid");

                        if (sWikiid != null && !sWikiid.equals("") && !sWikiid.equals("nichts")
                                && !sWikiid.equals("addbookmark")) {
                        }
                    } else {
                        if (sFunction.equals("bookmark")) {
                            bookmark(extras);
                        }
                        else if (sFunction.equals("setyear")) {

                            // The year string is parsed with Integer.valueOf, and month and day
                            // are passed as 0. For example "1648" becomes HistoryDate.from(1648,
                            // 0, 0), and the gallery moves to the event nearest to it.
                            String sYear = extras.getString("year");
                            historygallery.setTonearestDate(HistoryDate.from(Integer.valueOf(sYear),0,0));

                        }
                        else if (sFunction.equals("readoptions")) {
                            // Emptying the scaled-bitmap map before reapplying the timeline
                            // properties ensures that no bitmap scaled under the old options
                            // remains in it.
                            timeline.getHmScaledBitmaps().clear();
                            timeline.setTimelineProperties();
                        }

                        else if (sFunction.equals("jumpmap")) {
                            // Acts only when the map view exists and maps are enabled. The linear
                            // search stops at the first event whose wikiid matches (bweiter turns
                            // false) and centres the map on it. The view switches to the world map
                            // whenever the wikiid is non-empty and not "nichts", even if no event
                            // matched.
                            if (worldmap != null && appprop.isBwithmaps()) {
                                String sWikiid = extras.getString("wikiid");
                                if (sWikiid != null && !sWikiid.equals("")
                                        && !sWikiid.equals("nichts")) {
                                    boolean bweiter = true;

                                    for (int i = 0; i < alEvents.size() && bweiter; i++) {
                                        Event etemp = alEvents.get(i);
                                        if (sWikiid.equals(etemp.getsWikiid())) {
                                            worldmap.setMapforEvent(etemp);
                                            worldmap.invalidate();
                                            bweiter = false;
                                        }
                                    }
                                    switchViewMode("worldmap");
                                }
                            }
                        } else if (sFunction.equals("jumptimeline")) {
                            String sWikiid = extras.getString("wikiid");
                            jumptotimelinewithwikiid(sWikiid);
                        } else if (sFunction.equals("finish")) {

                            // Ends the activity and kills the process, the same as exitApp.
                            finish();
                            Process.killProcess(Process.myPid());

                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("Debug orientchange", "in onConfigurationChanged");
        // Before init_GUI the views are null, so a configuration change at that point updates
        // nothing here.
        if (viewsinitialized == true) {
            reinit_sizes_after_config_changed();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {

        // True means the key event was consumed. Only the handled back-key paths set it; the
        // search key leaves it false, so super.onKeyDown also runs after SearchActivity is
        // started.
        boolean bfunctionnotfunction = false;
        switch (e.getAction()) {
        case KeyEvent.ACTION_DOWN:

            switch (keyCode) {


                case KeyEvent.KEYCODE_BACK:
                    if (!migrationrunning) {
                        boolean historyback = false;
                        // The text-history branch runs only when the newest access-history entry
                        // has type "textbookmark". That entry is removed and then reopened in the
                        // text viewer at its stored text type, position and section. Example:
                        // history [A, B], both text bookmarks, becomes [A], and B is opened. The
                        // flag below stays false on this branch, so super.onKeyDown still runs.
                        if (appprop.alAccessHistory.size() > 0) {
                            Bookmark bookmark = appprop.alAccessHistory.get(appprop.alAccessHistory.size() - 1);
                            if (bookmark.sType != null && bookmark.sType.equals("textbookmark")) {
                                historyback = true;
                            }
                        }

                        if (historyback) {
                            Bookmark bookmark = appprop.alAccessHistory.get(appprop.alAccessHistory.size() - 1);
                            appprop.alAccessHistory.remove(bookmark);
                            mainHelper.openTextViewer(bookmark.getsWikiid(), "", bookmark.getsTextType(), bookmark.getsTextPosition(), bookmark.getsSection());

                        } else {


                            Log.v("KEYCODE_BACK", " in  KEYCODE_BACK");
                            // In timeline mode the back key first closes an open date selector.
                            // Only when no selector is open does it toggle the main menu, with a
                            // timeline redraw after either change.
                            if (sViewMode.toLowerCase().equals("timeline")) {
                                boolean byearselectoractive = false;
                                if (timeline != null) {
                                    if (timeline.yearandselector != null) {
                                        byearselectoractive = timeline.yearandselector.isBdateselectionmode();
                                    }
                                }
                                Log.v("KEYCODE_BACK", " in  Timeline");
                                if (byearselectoractive) {
                                    Log.v("KEYCODE_BACK", " DateSelection Mode");
                                    timeline.yearandselector.setBdateselectionmode(false);
                                    timeline.invalidate();
                                    Log.v("KEYCODE_BACK", " DateSelection Mode nach invalidate");
                                } else {
                                    Log.v("KEYCODE_BACK", " MainMenu.isBactive()");
                                    if (MainMenu.isBactive()) {
                                        Log.v("KEYCODE_BACK", " MainMenu.deactivateMenu()");
                                        MainMenu.deactivateMenu();
                                        timeline.invalidate();

                                    } else {
                                        Log.v("KEYCODE_BACK", " MainMenu.activateMenu()");
                                        MainMenu.activateMenu();
                                        timeline.invalidate();
                                    }
                                }
                            } else {
                                // In map mode the date-selection state read and cleared is the
                                // timeline's selector, not the map's. The menu is toggled through
                                // setBactive rather than activateMenu or deactivateMenu, and the
                                // map is redrawn afterwards.
                                if (timeline.yearandselector.isBdateselectionmode()) {
                                    Log.v("KEYCODE_BACK", "switchViewMode Timeline");
                                    timeline.yearandselector.setBdateselectionmode(false);
                                    worldmap.invalidate();

                                } else {
                                    Log.v("KEYCODE_BACK", "show Menu in Worldmap");
                                    if (MainMenu.isBactive()) {
                                        MainMenu.setBactive(false);
                                    } else {
                                        MainMenu.setBactive(true);
                                    }

                                    worldmap.invalidate();
                                }
                            }

                            // Returning true below stops Activity's default back handling, which
                            // would otherwise close the activity.
                            bfunctionnotfunction = true;

                        }
                    }


                    break;

                case KeyEvent.KEYCODE_SEARCH:
                    // call custom activity
                    Intent mySearchIntent = new Intent(this, SearchActivity.class);
                    // Request code 0; the result comes back through onActivityResult and is
                    // dispatched on its "function" extra.
                    startActivityForResult(mySearchIntent, 0);
                    break;

                default:
                    bfunctionnotfunction = false;
                    break;
            }
        }

        if (bfunctionnotfunction) {
            //necessary to prohibit the standard behaviour
            return true;
        } else {
            //necessary for standard behaviour e.g. adjust volume
            return super.onKeyDown(keyCode, e);
        }
    }

    /**
     * Repeats the layout sizing for the new screen size. It recomputes the gallery height and the
     * time table height, orientation and zoom year, gallery and timeline layout params, map sizes,
     * menu button positions and a fresh YearAndSelector for whichever view is showing.
     */
    private void reinit_sizes_after_config_changed() {
        DisplayMetrics dm = new DisplayMetrics();
        Display dsp = getWindowManager().getDefaultDisplay();
        dsp.getMetrics(dm);
        int iScreenHeight;
        int iScreenWidth;

        iScreenHeight = dm.heightPixels;
        iScreenWidth = dm.widthPixels;

        layouts.setiScreenHeight(iScreenHeight);
        layouts.setiScreenWidth(iScreenWidth);

        String sTemp = "iScreenHeight : " + iScreenHeight + " iScreenWidth : " + iScreenWidth;
        Log.v("DEBUG RESIZE", sTemp);

        // The height is taken in tenths of the screen, and integer division happens before the
        // multiply. If the constant were 2 on a 1925 px screen: 1925/10 = 192, times 2 = 384.
        mainHelper.setiGalleryHeight((iScreenHeight / 10) * Layouts.iAnzahlZehntelGalleryHeight);
        float finchpercm = (float) 0.39370078;

        float fpixelperinch = layouts.getfDensityDpi();
        // Pixels per centimetre, rounded to nearest. At 480 dpi: 0.3937 × 480 = 188.98, plus 0.5
        // gives 189 px/cm, so the gallery must be between (int)(189 × 1.8) = 340 and 189 × 3 = 567
        // px.
        int iPixelperCm = (int) ((finchpercm * fpixelperinch) + 0.5);
        int iPixelsminimumheightofGallery = (int) ((float) iPixelperCm * 1.8);
        int iPixelsmaximumheightofGallery = (int) (iPixelperCm * 3);

        // The clamp keeps the gallery between 1.8 cm and 3 cm. With the numbers above, 384 px
        // stays as it is; 300 px would be raised to 340, and 600 px lowered to 567.
        if (mainHelper.getiGalleryHeight() < iPixelsminimumheightofGallery) {
            mainHelper.setiGalleryHeight(iPixelsminimumheightofGallery);
        }
        if (mainHelper.getiGalleryHeight() > iPixelsmaximumheightofGallery) {
            mainHelper.setiGalleryHeight(iPixelsmaximumheightofGallery);
        }
        // Whatever the gallery does not use goes to the timeline; 1920 − 384 = 1536 px. The
        // timeline buttons are laid out afterwards, so the new height is already in Layouts when
        // they are placed.
        layouts.setiTimeTableHeight(iScreenHeight - mainHelper.getiGalleryHeight());
        timeline.settimelinebuttons();
        if (imageAdapter != null)
            imageAdapter.init_Sizes(mainHelper.getiGalleryHeight());
        ZoomHandler zoomhandler = ZoomHandler.getInstance();

        // Taller than wide means portrait; a square screen counts as landscape.
        if (iScreenHeight > iScreenWidth) {
            zoomhandler.setsOrientation("portrait");

        } else {
            zoomhandler.setsOrientation("landscape");

        }

        zoomhandler.setYear(ActualDate.value());
        // The gallery gets the full width and the clamped height. notifyDataSetChanged makes its
        // adapter redraw its items at the new size.
        historygallery.setLayoutParams(new LinearLayout.LayoutParams(iScreenWidth,
                mainHelper.getiGalleryHeight()));
        if (historygallery.getAdapter() != null) {
            ((BaseAdapter) historygallery.getAdapter()).notifyDataSetChanged();
        }
        historygallery.invalidate();

        if (timeline != null)
            timeline.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, layouts.getiScreenHeight()));
        tbl = (LinearLayout) findViewById(getResourceId("main", "id"));
        tbl.invalidate();

        if (timeline != null) {
            timeline.invalidate();

        }
        tbl.refreshDrawableState();
        int iTimelineButtonSize = layouts.getTimeLineButtonsSizeinPixel();
        boolean bshowwatermark = timeline.yearandselector.isShowwatermark();
        int iTimeTableHeight = layouts.getiTimeTableHeight();
        // The old YearAndSelector is dropped and a new one is built for the new size. In map mode
        // it belongs to the map and uses the full screen height, and the menu is arranged for the
        // full screen. In timeline mode, or when maps are off, it belongs to the timeline and uses
        // the time table height, and the timeline properties are reapplied.
        if (appprop.isBwithmaps()) {
            worldmap.init_screensizes(iScreenWidth, iScreenHeight);
            worldmap.init_Buttons();
            worldmap.mapdrawoptions.changePosition(iScreenWidth, iScreenHeight, iTimelineButtonSize);
            if (sViewMode.toLowerCase().equals("worldmap")) {
                MainMenu.arrangeButtons(iScreenWidth, iScreenHeight);
                worldmap.yearandselector = null;
                worldmap.yearandselector = new YearAndSelector(iScreenWidth, iScreenHeight,
                        appprop.iYearfrom, appprop.iYearto, appprop.sAppType, iTimelineButtonSize);

            } else {
                MainMenu.arrangeButtons(iScreenWidth, iTimeTableHeight);
                timeline.yearandselector = null;
                timeline.yearandselector = new YearAndSelector(iScreenWidth, iTimeTableHeight,
                        appprop.iYearfrom, appprop.iYearto, appprop.sAppType, iTimelineButtonSize
                );
                timeline.setTimelineProperties();
            }
        } else {
            MainMenu.arrangeButtons(iScreenWidth, iTimeTableHeight);
            timeline.yearandselector = null;
            timeline.yearandselector = new YearAndSelector(iScreenWidth, iTimeTableHeight,
                    appprop.iYearfrom, appprop.iYearto, appprop.sAppType, iTimelineButtonSize
            );
            timeline.setTimelineProperties();
        }
    }

    /**
     * Builds the whole view tree: fonts, full screen, the "main" layout, gallery and timeline with
     * their heights, the year selector, menu, night mode, and, when maps are enabled, the
     * MapManager defaults and the WorldMap. It is run again each time the "finished" or
     * "finished_downloading" command arrives, and each run creates new view objects.
     */
    private void init_GUI() {

        // The extra typeface is loaded only for app types starting with "WW2"; every type gets the
        // menu typeface.
        if (appprop.getsAppType().startsWith("WW2")) {
            layouts.setTfww2(Typeface.createFromAsset(getAssets(), "fonts/Rem-Blick.ttf"));
        }
        layouts.setMenutypeface(Typeface.createFromAsset(getAssets(), "fonts/Old English.ttf"));

        // The full-screen flag is set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String packagename = getPackageName();

        // The layout is found by name in this package at run time, not through a generated R
        // constant.
        int ResourceId = getResources().getIdentifier("main", "layout", packagename);

        setContentView(ResourceId);
        tbl = (LinearLayout) findViewById(getResourceId("main", "id"));
        int iScreenHeight;
        int iScreenWidth;
        DisplayMetrics dm = new DisplayMetrics();
        Display dsp = getWindowManager().getDefaultDisplay();
        dsp.getMetrics(dm);
        iScreenHeight = dm.heightPixels;
        iScreenWidth = dm.widthPixels;
        ZoomHandler zoomhandler = ZoomHandler.getInstance();

        // The correction is the short side divided by the long side, so it never exceeds 1. Both
        // 1080×1920 and 1920×1080 give 1080/1920 = 0.5625.
        if (iScreenHeight > iScreenWidth) {
            zoomhandler.setFportraitcorrection((float) iScreenWidth / (float) iScreenHeight);
        } else {
            zoomhandler.setFportraitcorrection((float) iScreenHeight / (float) iScreenWidth);
        }

        // The gallery is added to tbl at once. The timeline is created here but not added; the
        // "finished" command adds it.
        historygallery = new HistoryGallery(this, this);
        tbl.addView(historygallery);

        historygallery.setSpacing(0);

        timeline = new TimelineNew(this);

        timeline.setTimelineProperties();
        // The gallery height must be set before the time table height is derived from it and
        // before settimelinebuttons and the year selector use that height.
        mainHelper.setGalleryHeight();
        int iTimeTableHeight = iScreenHeight - mainHelper.getiGalleryHeight();
        layouts.setiTimeTableHeight(iTimeTableHeight);
        timeline.settimelinebuttons();

        timeline.yearandselector = new YearAndSelector(iScreenWidth, iTimeTableHeight,
                appprop.iYearfrom, appprop.iYearto, appprop.sAppType,
                layouts.getTimeLineButtonsSizeinPixel()

        );

        timeline.setTimelineProperties();

        // The initial year range and bar width are copied from the app properties into Layouts.
        layouts.setfTimelineYearrange(appprop.getiInitYearRange());
        layouts.setfBalkenbreite(appprop.getiBalkenbreite());
        mainHelper.init_MainMenu(sViewMode);

        // Only the value "grayblack" turns night reading on. Any other value, including an empty
        // one, turns it off.
        String sTextColor = chronicapreferences.getPreferenceValue("textcolor");
        if (sTextColor.equals("grayblack")) {
            layouts.setBnightreadingmode(true);
        } else {
            layouts.setBnightreadingmode(false);
        }

        timeline.invalidate();

        // The map singleton starts with the screen size, scale 2.8 on both axes, both border
        // layers off, the other layers on, and the display density.
        if (appprop.isBwithmaps()) {
            MapManager mapmanager = MapManager.getInstance();
            mapmanager.setiScreenHeight(dm.heightPixels);
            mapmanager.setiScreenWidth(dm.widthPixels);
            mapmanager.setScalex(2.8f);
            mapmanager.setScaley(2.8f);
            mapmanager.setBborders(false);
            mapmanager.setBactualborders(false);
            mapmanager.setBevents(true);
            mapmanager.setBsites(true);
            mapmanager.setBtexts(true);
            mapmanager.setBcountries(true);
            mapmanager.setBworld(true);
            mapmanager.setBrivers(true);
            mapmanager.setBshowhistoricalnames(true);

            mapmanager.setFpixelperinch(layouts.getfDensityDpi());

            worldmap = new WorldMap(this);

            // A software layer makes this view render in software even when hardware acceleration
            // is on.
            worldmap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }
        timeline.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, iTimeTableHeight));
        tbl.refreshDrawableState();
        // Setting a listener also makes tbl clickable.
        tbl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println();
            }
        });

        viewsinitialized = true;
    }

    /**
     * Decides how the app starts and always returns true. It gathers the pending update
     * operations, checks whether the versions file exists and whether the database is valid, then
     * branches on whether the device is online. Online: a newer-content dialog, an update dialog
     * (optionally after a license check), or loading local data. Offline: load local data when
     * installed, otherwise show an exit-only first-start or interrupted-download message.
     */
    public boolean LoadModule() {
        // control google analytics tracker

        chronicaApplication.googleanalyticstracker.send(new HitBuilders.EventBuilder()
                .setCategory("LoadModule")
                .setAction("start")
                .setLabel("start LoadModule " + appprop.sAppType)
                .build());

        // --------------------------------
        // Start checking if a Update should be installed or any DB Operation must
        // be performed
        // --------------------------------

        String sTemp;
        sTemp = "vor Check Updates";
        Log.v("Debug Start : ", sTemp);

        // Filled by checkforUpdates. The pending maps upgrade below replaces its contents, and a
        // non-empty list leads to an update dialog instead of loading data.
        List<String> updateOperations = new ArrayList<String>();

        Boolean bversionfile_exists = mainHelper.doesVersionFileExists();

        sTemp = "vor Check Updates";
        Log.v("Debug Start : ", sTemp);

        // nur wenn die Versions Datei existiert ist das Verzeichnis auch
        // Beschreibar
        boolean bwriteable = false;
        // Writability is checked only when the versions file exists; otherwise false is passed on
        // to checkforUpdates.
        if (bversionfile_exists) {
            bwriteable = mainHelper.checkisdbwriteable();
        }

        // MyInt is an out-parameter: checkforUpdates stores the content version in iCV.iValue and
        // returns whether the device is online. If the helper does not set it, the content version
        // stays 0.
        MyInt iCV = new MyInt();
        iCV.iValue = 0;
        boolean bisdeviceOnline = mainHelper.checkforUpdates(updateOperations, iVersionCode, bwriteable, iCV);
        int iContentVersion = iCV.iValue;
        boolean bDBok = false;

        // only in case of WorldMaps the values must be checked
        // check if problems arose in upgrading the trial maps version
        boolean bmustbeupgraded2maps = false;
        // With maps, a missing versions file combined with an older one forces the maps upgrade.
        // The operation list is replaced by the database zip, the image upgrade pack and a fixed
        // versions entry, and the database checked is the one to upgrade. With neither file
        // present, bDBok stays false.
        if (appprop.isBwithmaps()) {
            if (!bversionfile_exists) {
                if (mainHelper.doesolderVersionFileExists()) {
                    bmustbeupgraded2maps = true;

                    updateOperations.clear();
                    updateOperations.add(appprop.getsDatabasezip());
                    updateOperations.add(appprop.getsImageUpgradeMapsPack());
                    updateOperations.add("versions.txt;1;c");


                    bmustbeupgraded2maps = true;
                    bDBok = mainHelper.checkValidDataBase(appprop.getsDatabasePath()
                            + appprop.getsDatabasename2upgrade());
                }
            } else {
                bDBok = mainHelper.checkValidDataBase(appprop.getsDatabasePath()
                        + appprop.getsDatabasename());
            }
        } else {
            bDBok = mainHelper.checkValidDataBase(appprop.getsDatabasePath()
                    + appprop.getsDatabasename());

        }

        if (bisdeviceOnline) {
            // Newer content with no versions file shows the trial update dialog. Example: content
            // 15 and installed 12 with no file shows the dialog; with the file present, the
            // pending operations are handled instead.
            if (iContentVersion > iVersionCode && !bversionfile_exists) {
                mainHelper.show_update2newest_trial_version_dialog();
            } else {
                if (updateOperations.size() > 0) {
                    boolean bsipro = appprop.isBsipro();
                    boolean bisalreadychecked_and_ok = false;
                    if (bisalreadychecked_and_ok) {
                        mainHelper.showUpdateDialog(bversionfile_exists, updateOperations, bmustbeupgraded2maps);
                    } else if (bsipro && !appprop.sAppType.startsWith("WGD")) {
                        // License path, taken only when sipro is set and the app type does not
                        // start with "WGD". The salt and public key are fetched per package
                        // through the helper. The versions flag, the operation list and the
                        // upgrade flag passed here match items 2 to 4 of the
                        // "licenceCheckfinished" command, which hands them on to showUpdateDialog.
                        try {
                            String packagename = this.getApplicationContext().getPackageName();
                            byte[] theSalt = (byte[]) mainHelper.getIndividualAppValue("getSalt", packagename);
                            String BASE64_PUBLIC_KEY = (String) mainHelper.getIndividualAppValue("getBase64PublicKey", packagename);
                            Sipro.CheckLicense("S", this, this, bmustbeupgraded2maps,
                                    bversionfile_exists, updateOperations, theSalt, BASE64_PUBLIC_KEY);
                        } catch (Exception e) {
                            // The error text is a localized prefix, a blank line, the exception
                            // text and at most the first five stack frames; a trace of 12 frames
                            // prints 5 lines, one of 3 prints 3.
                            String sMessage = mainHelper.getStringResourceByName("sipro_error_"
                                    + appprop.getsAppLanguage());
                            sMessage += "\n" + "\n";
                            sMessage += e.toString() + "\n";
                            int iMaxstack = e.getStackTrace().length;
                            if (iMaxstack > 5)
                                iMaxstack = 5;

                            for (int i = 0; i < iMaxstack; i++) {
                                sMessage += e.getStackTrace()[i] + "\n";
                            }
                            mainHelper.showErrorDialogBox(sMessage);
                        }
                    } else {
                        // All other cases with pending operations open the update dialog directly,
                        // with no license check.
                        mainHelper.showUpdateDialog(bversionfile_exists, updateOperations, bmustbeupgraded2maps);
                    }
                } else {

                    // No pending operations: a valid database gets a diagnostic line, is connected
                    // and is loaded. An invalid one leads to the trial update dialog instead.
                    if (bDBok) {
                        createZusatzInfofuerError();
                        MainActivityHelperClass.connectDatabase();
                        // Any type starting with "WGD", which includes "WGD_TEST", loads at once.
                        // Other types load only when the "visualgroups" table exists and otherwise
                        // get the old-content dialog.
                        if (appprop.getsAppType().startsWith("WGD")
                                || appprop.getsAppType().startsWith("WGD_TEST")) {
                            mainHelper.loadData();
                        } else {
                            if (mainHelper.tableexists("visualgroups")) {
                                mainHelper.loadData();
                            } else {
                                mainHelper.oldContentDialog();
                            }
                        }
                    } else {
                        // Try to update the database
                        mainHelper.show_update2newest_trial_version_dialog();
                    }
                }
            }
        } else {
            // Offline with an installed versions file, or with an older one pending the maps
            // upgrade, the app starts from local data without any update.
            if (bversionfile_exists || bmustbeupgraded2maps) {
                if (bmustbeupgraded2maps) {

                    // The "WG_MAPS_TEST" check has to come first because that name also starts
                    // with "WG_MAPS". Only these two prefixes change profile, but maps are
                    // switched off for every type on this path until the device is online again.
                    if (appprop.getsAppType().startsWith("WG_MAPS_TEST")) {
                        appprop.resetProperties("WG_TEST_EN");
                    } else {
                        if (appprop.getsAppType().startsWith("WG_MAPS")) {
                            appprop.resetProperties("WG_EN");
                        }
                    }
                    appprop.setBwithmaps(false);

                    Toast.makeText(ChronicBrowser.this, "Please turn on the internet connection to upgrade to the Atlas version !", Toast.LENGTH_LONG).show();
                }
                // Same load rule as the online path, but without the diagnostic line and without
                // checking that the database is valid.
                MainActivityHelperClass.connectDatabase();
                if (appprop.getsAppType().startsWith("WGD")
                        || appprop.getsAppType().startsWith("WGD_TEST")) {
                    mainHelper.loadData();
                } else {
                    if (mainHelper.tableexists("visualgroups")) {

                        mainHelper.loadData();
                    } else {
                        mainHelper.oldContentDialog();
                    }
                }
            } else {
                // at the very first start of App -> we need to go online to download database files
                DownloadStateManager dM = new DownloadStateManager(appprop.sHistoryBrowserPath);

                // Nothing is installed and there is no connection. Both messages, chosen by
                // whether an earlier download was interrupted, end the process when Ok is pressed.
                if (!dM.isWasinterrupted()) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                    String sMessage = mainHelper.getStringResourceByName("erststart_"
                            + appprop.getsAppLanguage());
                    alertbox.setMessage(sMessage);
                    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        // do something when the button is clicked
                        public void onClick(DialogInterface arg0, int arg1) {
                            ChronicBrowser.this.finish();
                            Process.killProcess(Process.myPid());
                        }
                    });
                    alertbox.show();
                } else {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                    String sMessage = mainHelper.getStringResourceByName("downloadinterrupted_"
                            + appprop.getsAppLanguage());
                    alertbox.setMessage(sMessage);
                    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        // do something when the button is clicked
                        public void onClick(DialogInterface arg0, int arg1) {
                            ChronicBrowser.this.finish();
                            Process.killProcess(Process.myPid());
                        }
                    });
                    alertbox.show();
                }
            }
        }
        return true;
    }

    /**
     * Builds a one-line diagnostic about the database folder and file: whether each exists,
     * whether each is writable, and the file size in megabytes rounded to one decimal. The line
     * ends with CRLF and is stored in the helper. It is built only just before the online connect
     * in LoadModule.
     */
    public void createZusatzInfofuerError() {
        String sZusatzInfofuerError = "READ WRITE CHECK : ";
        File f1 = new File(appprop.getsDatabasePath());
        String sDbPathFull = appprop.getsDatabasePath() + appprop.getsDatabasename();
        String sDbPath = appprop.getsDatabasePath();
        if (f1.exists()) {
            sZusatzInfofuerError += sDbPath + " exists ";
        } else {
            sZusatzInfofuerError += sDbPath + " not exists ";
        }

        if (f1.canWrite()) {
            sZusatzInfofuerError += sDbPath + " readwrite ";
        } else {
            sZusatzInfofuerError += sDbPath + " read ";
        }
        File f2 = new File(sDbPathFull);
        if (f2.exists()) {
            sZusatzInfofuerError += sDbPathFull + " exists ";
            // Bytes are divided by 1048576 to give MiB; 5,767,168 bytes gives " Size : 5.5".
            float fFilesize = HBFunctions.Round((float) ((float) f2.length() / 1048576.0), 1);
            sZusatzInfofuerError += " Size : " + fFilesize;
        } else {
            sZusatzInfofuerError += sDbPathFull + " not exists ";
        }

        if (f2.canWrite()) {
            sZusatzInfofuerError += sDbPathFull + " readwrite ";
        } else {
            sZusatzInfofuerError += sDbPathFull + " read ";
        }
        sZusatzInfofuerError += "\r\n";
        mainHelper.setsZusatzInfofuerError(sZusatzInfofuerError);
    }

    /**
     * Runs after a download, once init_GUI has built the timeline and its selector, since it
     * writes to both.
     */
    private void loading_after_finished_downloading() {
        String error_condition = appprop.getDBProperty("demotype");
        // When the database property "demotype" is "new", the year range is widened in the app
        // properties and in the timeline selector to run from −10000 to the current real-world
        // year.
        if (error_condition.equals("new")) {
            appprop.iYearfrom = -10000;
            appprop.iYearto =  AppProperties.getInstance().getRealWorldActualYear();

            timeline.yearandselector.setiYearmin(-10000);
            timeline.yearandselector.setiYearmax(AppProperties.getInstance().getRealWorldActualYear());
        }
        // Any exception during connect or load deletes the versions file. The next launch then
        // finds no installed version and takes LoadModule's first-start or update path again; the
        // dialog's Ok ends the process.
        try {
            MainActivityHelperClass.connectDatabase();
            mainHelper.loadData();
        } catch (Exception e) {
            File fversionenfile = new File(appprop.getsHistoryBrowserPath()
                    + appprop.getsVersionenFile());
            fversionenfile.delete();

            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            String sMessage = mainHelper.getStringResourceByName("m4_" + appprop.getsAppLanguage());

            alertbox.setMessage(sMessage);

            alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                // do something when the button is clicked
                public void onClick(DialogInterface arg0, int arg1) {
                    ChronicBrowser.this.finish();
                    Process.killProcess(Process.myPid());
                }
            });

            alertbox.show();
        }
    }

    /**
     * Swaps the children of tbl between the map and gallery-plus-timeline. Nothing happens when
     * maps are off and "worldmap" is asked for, or when the mode is already current. Each rebuild
     * is wrapped in a wait dialog, which is dismissed by a message to the helper's handler, so
     * dismissal runs later on that handler's thread.
     */
    public void switchViewMode(String sMode) {
        int iScreenWidth = layouts.getiScreenWidth();
        int iScreenHeight = layouts.getiScreenHeight();
        // Callers pass mixed case ("TimeLine", "worldmap"), so the name is lowercased before any
        // comparison.
        sMode = sMode.toLowerCase();
        Log.v("KEYCODE_BACK", "in switchViewMode : sMode : " + sMode + " - sViewMode : " + sViewMode);
        boolean switchallowed = true;


        if (!appprop.bwithmaps && sMode.equals("worldmap")) switchallowed = false;

        String sPleaseWait = mainHelper.getStringResourceByName("warten_" + appprop.getsAppLanguage());

        if (switchallowed && !sMode.equals(sViewMode)) {

            if (sMode.equals("worldmap") && worldmap != null) {

                // display a progress dialog for good user experience
                mainHelper.showWaitDialog(sPleaseWait, sPleaseWait);

                Log.v("KEYCODE_BACK", "vor remove all views");
                // The map is added only after all children are removed, so it fills tbl alone.
                // Clearing the scaled-bitmap map releases the timeline's bitmaps while the
                // timeline is hidden.
                tbl.removeAllViews();
                timeline.setVisibility(android.view.View.GONE);
                historygallery.setVisibility(android.view.View.GONE);
                Log.v("KEYCODE_BACK", "nach remove all views");

                timeline.getHmScaledBitmaps().clear();

                worldmap.setAllSiteLabelsDefault();
                worldmap.init_GUI();

                // The map has no gallery above it, so the menu is arranged for the full screen
                // height.
                MainMenu.arrangeButtons(iScreenWidth, iScreenHeight);
                tbl.addView(worldmap);
                worldmap.setVisibility(android.view.View.VISIBLE);
                worldmap.invalidate();

                mainHelper.handlerdismissWaitDialog.sendEmptyMessage(0);
            }
            Log.v("KEYCODE_BACK", "sMode.equals");
            if (sMode.equals("timeline")) {
                mainHelper.showWaitDialog(sPleaseWait, sPleaseWait);
                Log.v("KEYCODE_BACK", "vor remove all views");
                // Gallery and timeline are added again in that order, which sets their order in
                // tbl. The menu and a new YearAndSelector use the time table height, not the full
                // screen.
                tbl.removeAllViews();
                if(worldmap!=null){
                    worldmap.setVisibility(android.view.View.GONE);
                }
                Log.v("KEYCODE_BACK", "nach remove all views");


                Log.v("KEYCODE_BACK", "tbl.addView");
                tbl.addView(historygallery);
                tbl.addView(timeline);
                Log.v("KEYCODE_BACK", "invalidate");
                tbl.invalidate();
                Log.v("KEYCODE_BACK", "invalidate 2");
                historygallery.invalidate();
                Log.v("KEYCODE_BACK", "tm.invalidate");
                MainMenu.arrangeButtons(iScreenWidth, layouts.getiTimeTableHeight());
                timeline.yearandselector = new YearAndSelector(iScreenWidth, layouts.getiTimeTableHeight(),
                        appprop.iYearfrom, appprop.iYearto, appprop.sAppType,
                        layouts.getTimeLineButtonsSizeinPixel());
                timeline.setTimelineProperties();

                timeline.setVisibility(android.view.View.VISIBLE);
                historygallery.setVisibility(android.view.View.VISIBLE);

                timeline.invalidate();
                Log.v("KEYCODE_BACK", "nach tm.invalidate");
                mainHelper.handlerdismissWaitDialog.sendEmptyMessage(0);
            }
            sViewMode = sMode;
            Log.v("KEYCODE_BACK", "nach sViewMode = sMode");
        }

    }

    /**
     * Moves the gallery to the event with this wikiid or, failing that, to the middle of a phase
     * with that id. A null id matches nothing through equals, and if nothing matches, no position
     * changes. In map mode the view then returns to the timeline either way.
     */
    public void jumptotimelinewithwikiid(String sWikiid) {
        int i;
        boolean gefunden = false;
        ArrayList<Event> alEvents = HistoryData.getEvents();

        // The first matching event wins, and its list index becomes the gallery position.
        for (i = 0; i < alEvents.size(); i++) {
            if (alEvents.get(i).getsWikiid().equals(sWikiid)) {
                historygallery.setiActualPosition(i);

                gefunden = true;

                break;
            }
        }
        if (!gefunden) {
            for (i = 0; i < HistoryData.getAlPhases().size() && !gefunden; i++) {
                Phase phase = (Phase) HistoryData.getAlPhases().get(i);
                if (phase.sWikiID.equals(sWikiid)) {

                    gefunden = true;
                    // Midpoint by integer division: phase 1618–1648 gives 1618 + 30/2 = 1633; −500
                    // to −300 gives −500 + 200/2 = −400.
                    int phaseYearmiddle = phase.getYearfrom() + (phase.getYearto() - phase.getYearfrom()) / 2;

                    historygallery.setTonearestDate(HistoryDate.from(phaseYearmiddle, 0, 0));

                    String sMessage = mainHelper.getStringResourceByName("yearsetaraound_"
                            + appprop.getsAppLanguage());

                    // The toast reads the phase at index i inside the loop body, before i is
                    // incremented, so the title shown belongs to the matched phase.
                    Toast.makeText(ChronicBrowser.this,
                            sMessage + String.valueOf(phaseYearmiddle) + " (Phase "
                                    + ((Phase) HistoryData.getAlPhases().get(i)).sPhaseTitle + ")",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        if (appprop.isBwithmaps() && sViewMode.toLowerCase().equals("worldmap")) {
            switchViewMode("timeline");
        }
    }

    /**
     * Dispatches a command string with positional arguments. Each branch casts its items to fixed
     * types, so a caller must put the right boxed type at each index. A command name that matches
     * no branch is ignored.
     */
    public void interact(String sCommand, List<Object> objects) {

        if (sCommand.equals("switchToTimeline")) {
            // Items 0, 1 and 2 are the year, month and day as Integers.
            historygallery.setTonearestDate(HistoryDate.from((Integer) objects.get(0),(Integer) objects.get(1),(Integer) objects.get(2)));
            switchViewMode("TimeLine");
        } else if (sCommand.equals("Eventdoubleclicked_inWorldMap")) {
            mainHelper.Eventdoubleclicked_inWorldMap((Event) objects.get(0));
        } else if (sCommand.equals("Countrydoubleclicked_inWorldMap")) {
            mainHelper.Countrydoubleclicked_inWorldMap((String) objects.get(0));
        } else if (sCommand.equals("showsearchdialog")) {
            mainHelper.showsearchdialog();
        } else if (sCommand.equals("sendEmail")) {
            mainHelper.sendEmail("Tabelle mit Corrections", (String) objects.get(0));
        } else if (sCommand.equals("exitChronica")) {
            mainHelper.exitChronica(sViewMode);
        } else if (sCommand.equals("contact")) {
            // Sends plain-text mail with a fixed recipient and subject through the overridden
            // startActivity, without a chooser.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            String[] aEmailList = {
                    "contact@developer.example"
            };
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,

                    "Hello Developer");
            emailIntent.setType("text/plain");
            emailIntent
                    .putExtra(
                            android.content.Intent.EXTRA_TEXT,
                            "");
            startActivity(emailIntent);
        } else if (sCommand.equals("help")) {
            // Help uses request code 0, while Options, Bookmark and Info use 1; their results all
            // come back through onActivityResult.
            Intent myIntent3 = new Intent(this, HelpActivity.class);
            startActivityForResult(myIntent3, 0);
        } else if (sCommand.equals("options")) {
            Intent myOptionsIntent = new Intent(this, OptionsActivity.class);
            startActivityForResult(myOptionsIntent, 1);
            MainMenu.deactivateMenu();
            timeline.invalidate();
        } else if (sCommand.equals("bookmark")) {
            // The "bookmark" menu point stays marked as touched while the intent is built, and is
            // cleared after the bookmark activity starts. The bookmark always carries the event
            // selected in the gallery, found by its position in the event list.
            MainMenu.setMenuPointTouch("bookmark");
            timeline.invalidate();
            Intent myBookmarksIntent = new Intent(this, BookmarkActivity.class);
            ArrayList<Event> alEvents = HistoryData.getEvents();

            Event etemp = alEvents.get(historygallery.getSelectedItemPosition());

            myBookmarksIntent.putExtra("wikiid", etemp.getsWikiid());
            myBookmarksIntent.putExtra("titel", etemp.getsEventTitle());

            // In map mode the intent carries the map centre, scale and the current date from
            // ActualDate. In timeline mode it carries the timeline's vertical scroll position and
            // the selected event's own date.
            if (appprop.isBwithmaps() && sViewMode.toLowerCase().equals("worldmap")) {
                MapManager mapmanager = MapManager.getInstance();
                myBookmarksIntent.putExtra("type", "worldmap");
                myBookmarksIntent.putExtra("posX", String.valueOf(mapmanager.getiXCenter()));
                myBookmarksIntent.putExtra("posY", String.valueOf(mapmanager.getiYCenter()));
                myBookmarksIntent.putExtra("scalemap", String.valueOf(mapmanager.scalex));
                HistoryDate actualDate = ActualDate.value();
                myBookmarksIntent.putExtra("year", String.valueOf(actualDate.getYear()));
                myBookmarksIntent.putExtra("month", String.valueOf(actualDate.getMonth()));
                String dateLabel = actualDate.getDateLabelShort();
                myBookmarksIntent.putExtra("date", dateLabel);

            } else {
                myBookmarksIntent.putExtra("type", "timeline");

                myBookmarksIntent.putExtra("timelinepos", String.valueOf(timeline.fTimelineYPosition));

                HistoryDate eventDate = etemp.getEventDate();

                myBookmarksIntent.putExtra("year", String.valueOf(eventDate.getYear()));
                myBookmarksIntent.putExtra("month", String.valueOf(eventDate.getMonth()));
                String dateLabel = eventDate.getDateLabelShort();

                myBookmarksIntent.putExtra("date", dateLabel);

            }
            startActivityForResult(myBookmarksIntent, 1);
            MainMenu.deactivateMenu();
            MainMenu.setMenuPointunTouch("bookmark");
        } else if (sCommand.equals("info")) {
            Intent myIntent = new Intent(this, InfoActivity.class);
            startActivityForResult(myIntent, 1);
            MainMenu.deactivateMenu();
        } else if (sCommand.equals("galleryleft")) {
            historygallery.setAnimationDuration((Integer) objects
                    .get(0));
            // A KeyEvent(0, 0) has action 0, which is ACTION_DOWN, and key code 0; the gallery
            // receives the DPAD key through onKeyDown as if it had been pressed. Item 0 sets the
            // scroll animation duration first.
            historygallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(0, 0));

        } else if (sCommand.equals("galleryright")) {
            historygallery.setAnimationDuration((Integer) objects
                    .get(0));
            historygallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0, 0));

        } else if (sCommand.equals("set_to_nearest_year")) {
            historygallery.setTonearestDate(HistoryDate.from((Integer) objects.get(0),(Integer) objects.get(1),(Integer) objects.get(2) )
            );

        } else if (sCommand.equals("switchViewMode")) {
            switchViewMode((String) objects.get(0));
        } else if (sCommand.equals("show_article_actual_galleryindex")) {
            // The selected item id is used as an index into the events. Clearing the access
            // history means back-key text navigation starts over from this article.
            int iPosition = Integer.parseInt(String.valueOf(historygallery.getSelectedItemId()));
            ArrayList<Event> alEvents = HistoryData.getEvents();
            Event e = alEvents.get(iPosition);

            appprop.alAccessHistory.clear();

            mainHelper.show_article(e);
        } else if (sCommand.equals("openTextViewer")) {

            // All five items are cast to String, so each must be a String or null. The viewer is
            // opened with empty position and section.
            String sWikiID = (String) objects.get(0);
            String sTitle = (String) objects.get(1);
            String sTextType = (String) objects.get(2);
            String s = (String) objects.get(3);
            String s1 = (String) objects.get(4);

            mainHelper.openTextViewer(sWikiID, sTitle, String.valueOf(sTextType), "", "");
        } else if (sCommand.equals("showPurchaseAlertBox")) {
            Boolean mybool = (Boolean) objects.get(0);
            mainHelper.showPurchaseAlertBox(mybool);
        }
        else if (sCommand.equals("galleryOnFling")) {
            MotionEvent e1 = (MotionEvent) objects.get(0);
            MotionEvent e2 = (MotionEvent) objects.get(1);
            // The casts unbox, so items 2 and 3 must be Float objects. The gallery flings three
            // times faster: −800 becomes −2400.
            float velocityX = (float) objects.get(2);
            float velocityY = (float) objects.get(3);
            historygallery.onFling(e1, e2, 3 * velocityX, 3 * velocityY);
        }

        else if (sCommand.equals("timelinescrolldown")) {
            // Items must be Integers. The handler is passed so the timeline can request redraws on
            // the UI thread while it scrolls.
            int ivalue = (int) objects.get(0);
            timeline.timelinescrolldown(ivalue, UpdateTimeline);
        } else if (sCommand.equals("timelinescrollup")) {
            int ivalue = (int) objects.get(0);
            timeline.timelinescrollup(ivalue, UpdateTimeline);
        } else if (sCommand.equals("licenceCheckfinished")) {
            // Items 0 to 4 are the status, the error code, the versions flag, the update
            // operations and the atlas upgrade flag. "Allow" and "ApplicationError" go on to the
            // update dialog. "Deny" shows the not-licensed alert with the code, and "Error" or any
            // other status shows the license error alert.
            String sStatus = (String) objects.get(0);
            Integer iErrorCode = (Integer) objects.get(1);
            Boolean bversionfileexists = (Boolean) objects.get(2);
            List<String> lUpdateOperationen = (List<String>) objects.get(3);
            Boolean bupgrade2atlas = (Boolean) objects.get(4);

            System.out.println("licenceCheckfinished Received");

            if (sStatus.equals("Error")) {
                mainHelper.showAlertErrorLicenseCheck(iErrorCode);
            } else if (sStatus.equals("Allow")) {
                if (iErrorCode == LICENCED) {
                    mainHelper.license_checked_and_ok();
                }
                mainHelper.showUpdateDialog(bversionfileexists, lUpdateOperationen, bupgrade2atlas);
            } else if (sStatus.equals("Deny")) {
                if (iErrorCode == NOT_LICENSED) {
                    mainHelper.license_checked_and_not_ok();
                }
                mainHelper.showAlertNotLicensed(String.valueOf(iErrorCode));
            } // app error occured
            else if (sStatus.equals("ApplicationError")) {

                mainHelper.showUpdateDialog(bversionfileexists, lUpdateOperationen, bupgrade2atlas);

            } else {
                mainHelper.showAlertErrorLicenseCheck(iErrorCode);
            }

        } else if (sCommand.equals("finished_downloading")) {

            // The views are rebuilt before the database properties are reread. Only a change of
            // image extension from empty to "jpa" deletes all jpg files through the helper.
            init_GUI();
            // check the extension of the image

            String sExtensionvorher = appprop.sImageExtension;
            appprop.readDBProps();
            String sExtensionnachher = appprop.sImageExtension;

            if (sExtensionvorher.equals("") && sExtensionnachher.equals("jpa")) {
                mainHelper.delete_all_jpg();
            }
            loading_after_finished_downloading();
        } else if (sCommand.equals("finished")) {
            // Builds the views, empties the scaled-bitmap map and attaches a new image adapter
            // sized to the gallery height and using the "roundedback" layout.
            init_GUI();

            timeline.getHmScaledBitmaps().clear();

            int roundedbackResourceId = getResourceId("roundedback", "layout");

            imageAdapter = new ImageAdapterSCard(this, appprop, layouts, mainHelper.getiGalleryHeight(), roundedbackResourceId);

            historygallery.setAdapter(imageAdapter);

            String sLastView = chronicapreferences.getPreferenceValue("lastview");


            // The start date comes from the preferences and is set both as the shared ActualDate
            // and as the gallery position.
            HistoryDate lastDate = mainHelper.getStartDatefromPreferences();
            ActualDate.setDate(lastDate);
            historygallery.setTonearestDate(lastDate);


            // With maps, the event pointer is set. The map view is restored only when the stored
            // last view is exactly "worldmap", after the screen coordinates are computed.
            if (appprop.isBwithmaps()) {
                MapManager mapmanager = MapManager.getInstance();
                mapmanager.setEventpointer();

                if (sLastView.equals("worldmap")) {
                    mapmanager.setscreencoords();
                    switchViewMode(sLastView);
                }
            }

            int iScreenWidth = Layouts.getiScreenWidth();
            int iScreenHeight = Layouts.getiScreenHeight();
            ZoomHandler zoomhandler = ZoomHandler.getInstance();

            if (iScreenHeight > iScreenWidth) {
                zoomhandler.setsOrientation("portrait");

            } else {
                zoomhandler.setsOrientation("landscape");

            }

            // The timeline is added to tbl only when findViewById returns null for its id, that
            // is, when no view with that id is attached.
            if (findViewById(timeline.getId()) == null) {
                tbl.addView(timeline);
            }
            timeline.invalidate();

        } else if (sCommand.equals("gallery_onItemSelected")) {

                Log.v("DEBUG_DATE","ActualDate check gallery_onItemSelected Chronibrowser 1 " + ActualDate.value().toString());
                Integer iPosition = (Integer) objects.get(0);

                HistoryDate actDate = ActualDate.value();
                Log.v("DEBUG_DATE", "ActualDate check gallery_onItemSelected Chronibrowser 2 " + ActualDate.value().toString());
                ArrayList<Event> alEvents = HistoryData.getEvents();
                // Position is an index into the events. ActualDate is set to the event's date
                // before the zoom handler reads it, so the zoom year and the copied year range
                // follow the new selection.
                Event event = alEvents.get(iPosition);
                Log.v("DEBUG_DATE", "ActualDate check gallery_onItemSelected Chronibrowser 3 " + ActualDate.value().toString());
                String wikiid = String.valueOf(event.getYear());



                ActualDate.setDate(event.getEventDate());


                // With maps on, the map follows the selected event.
                if (appprop.isBwithmaps()) {
                    worldmap.setMapforEvent(event, iPosition);
                }
                Log.v("DEBUG_DATE", "ActualDate check gallery_onItemSelected Chronibrowser 4 " + ActualDate.value().toString());

                ZoomHandler zoomhandler = ZoomHandler.getInstance();
                zoomhandler.setYear(ActualDate.value());
                layouts.setfTimelineYearrange(zoomhandler.getfTimelineYearRange());

                Log.v("DEBUG_DATE", "ActualDate check gallery_onItemSelected Chronibrowser 5 " + ActualDate.value().toString());
                timeline.invalidate();
        } else if (sCommand.equals("gallery_onItemClickListener")) {
                Integer iPosition = (Integer) objects.get(0);
                ArrayList<Event> alEvents = HistoryData.getEvents();
                Event e = alEvents.get(iPosition);
                appprop.alAccessHistory.clear();

                // Clickable events open their article. For other events, showPurchaseAlertBox gets
                // false for languages "es" and "fr" and true for every other language.
                if (e.isBclickable()) {
                    mainHelper.show_article(e);
                } else {

                    if (!(appprop.sAppLanguage.equals("es") ||  appprop.sAppLanguage.equals("fr")) ) {
                        mainHelper.showPurchaseAlertBox(true);
                    } else {
                        mainHelper.showPurchaseAlertBox(false);

                    }
                }
            Log.v("DEBUG_DATE", "ActualDate check gallery_onItemClickListener Chronibrowser" + ActualDate.value().toString());

        } else if (sCommand.equals("loadModule")) {
            // Runs the whole start decision again.
            LoadModule();
        }

    }

    /**
     * getIdentifier returns 0 when no resource has the name. -1 comes back only if the lookup
     * throws.
     */
    public int getResourceId(String pVariableName, String pResourcename) {
        try {
            return getResources().getIdentifier(pVariableName, pResourcename,
                    getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * decodeResource returns null when the resource cannot be decoded as a bitmap.
     */
    public Bitmap getBitMapResource(String pVariableName, String pResourcename) {
        Bitmap bReturn;
        int ireturn = getResourceId(pVariableName, pResourcename);

        bReturn = BitmapFactory.decodeResource(getResources(), ireturn);

        return bReturn;
    }

    public void activityStarter(Intent intent) {
        startActivity(intent);
    }

    /**
     * Applies a bookmark returned in the result extras. Missing strings become "", so a missing
     * type matches no branch and nothing happens.
     */
    public void bookmark(Bundle extras) {
        String sWikiid = extras.getString("wikiid");
        String sType = extras.getString("type");
        String sTextType = extras.getString("texttype");

        if (sTextType == null) {
            sTextType = "";
        }


        if (sType == null) {
            sType = "";
        }

        String sTitle = extras.getString("title");
        if (sTitle == null) {
            sTitle = "";
        }

        String sPosition = extras.getString("position");
        if (sPosition == null) {
            sPosition = "";
        }

        String sSection = extras.getString("section");
        if (sSection == null) {
            sSection = "";
        }

        // The view switch runs first, and it reapplies the timeline properties. The stored scroll
        // position is assigned after that, and only when it is numeric, and then the gallery jumps
        // to the wikiid.
        if (sType.equals("timeline")) {
            switchViewMode("timeline");
            String stimelinepos = extras.getString("timelinepos");
            if (HBFunctions.isNumeric(stimelinepos)) {
                timeline.fTimelineYPosition = Float.parseFloat(stimelinepos);
            }
            jumptotimelinewithwikiid(sWikiid);
        } else if (sType.equals("textbookmark")) {
            mainHelper.openTextViewer(sWikiid, sTitle, sTextType, sPosition, sSection);
        } else if (sType.equals("worldmap")) {

            // Map bookmarks read the keys "posx", "posy" and "scale" from the extras.
            String sPosx = extras.getString("posx");
            String sPosy = extras.getString("posy");
            String sScale = extras.getString("scale");
            String sYear = extras.getString("year");
            String sMonth = extras.getString("month");

            // Position and scale are applied only when all three are numeric. Example: "512",
            // "300", "2.8" set both scales to 2.8 and centre the map on 512/300.
            if (HBFunctions.isNumeric(sPosx) && HBFunctions.isNumeric(sPosy) && HBFunctions.isNumeric(sScale)) {
                int iX = Integer.parseInt(sPosx);
                int iY = Integer.parseInt(sPosy);
                float fScale = Float.parseFloat(sScale);
                Log.v("DEBUG BOOKMARK", "Setze Mapprops : " + iX + " / " + iY + " / " + fScale);
                MapManager.getInstance().setScalex(fScale);
                MapManager.getInstance().setScaley(fScale);
                MapManager.getInstance().centerTo(iX, iY);
            }
            // The date is applied only when both year and month are numeric, and the event pointer
            // is then recomputed for the new date.
            if (HBFunctions.isNumeric(sYear) && HBFunctions.isNumeric(sMonth)) {
                ActualDate.setDate(Integer.parseInt(sYear), Integer.parseInt(sMonth));
                MapManager.getInstance().setEventpointer();
            }
            switchViewMode("worldmap");
            worldmap.invalidate();
        }
    }


    /**
     * Manual diagnostic run, reached only through the unittests flag in onCreate. It logs date
     * arithmetic, folder creation, a string helper, profile values and a cached path read from the
     * database, and then ends the process with System.exit.
     */
    public void unittest() {
         HistoryDate testdate = new HistoryDate(500, 1, 1);
         Log.v("DEBUG_DATE", "vorher" + testdate);
         testdate.add10Year();
         Log.v("DEBUG_DATE", "nachher" + testdate);
        // mkdir creates only the last folder, while mkdirs also creates any missing parents; the
        // result is checked with exists.
        String path = getFilesDir().getAbsolutePath();
        File newFolder = new File(path + "/mydir");
        newFolder.mkdir();
        newFolder.mkdirs();
        if (newFolder.exists()) {
            Log.v("DEBUG_FOLDER", "exists");
        } else {
            Log.v("DEBUG_FOLDER", "does not exist");
        }

        long milis = HistoryDate.getGregCal(1943, 12, 15).getTimeInMillis();

      long inew = (milis/(14l))+6;

        long l = (inew - 6) * (14l);
        Log.v("DEBUG_HD", "inew : " + inew);

        int dayid = new HistoryDate(1943, 12, 15).getDayId();
        long l1 = ((inew-719530) * (60l*60*24*1000));

        long milliseconds = milis;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);


        HistoryDate hd = new HistoryDate(1943, 12, 15);

        Log.v("DEBUG_HD", "hd : " + hd);
        System.out.println(hd);
        HistoryDate newhd = HistoryDate.getHistoryDateFromDayId(dayid);

        System.out.println(newhd);

        Log.v("DEBUG_HD", "newhd : " + newhd);

        String teststring = appprop.getsImageExtension();
        System.out.println(teststring);

        String testString = _TESTCLASS.getmyString();

        System.out.println(testString);

        String sResult = HBFunctions.sWegmitunerwuenschtenZeichen("Ã¶Ã¤Ã¼");
        System.out.println("sResult : " + sResult);

        HistoryDate hdate = new HistoryDate();
        hdate.setDate(-3000, 1, 1);

        Log.v("DEBUGDATE", "Orig Date" + hdate.getYear());

        hdate.minus100Year();

        Log.v("DEBUGDATE", "New Date" + hdate.getYear());

        // Resets the properties to the profile returned for this package, replacing the "WGD"
        // profile set in onCreate.
        String packagename = this.getApplicationContext().getPackageName();
        String appid = (String) mainHelper.getIndividualAppValue("getAppid", packagename);
        byte[] theSalt = (byte[]) mainHelper.getIndividualAppValue("getSalt", packagename);
        String BASE64_PUBLIC_KEY = (String) mainHelper.getIndividualAppValue("getBase64PublicKey", packagename);
        String teststrin2g = (String) mainHelper.getIndividualAppValue("getAppid", packagename);
        String appID = teststrin2g;
        appprop.resetProperties(appID);

        MyLong ObjectSizereturn  = new MyLong();
        MainActivityHelperClass.connectDatabase();

        String cacheString = "world_kontinente_1650_-50_2500_800";

        // Reads a cached object from the database by key; its size comes back through the MyLong
        // out-parameter. The result may be null.
        Object derObject =  DatabaseFunctions.getCachefromDb(cacheString, ObjectSizereturn);

        if (derObject!=null) {


            // The cast to WorldCache is unchecked. Only the first path is converted and then
            // logged as empty or with its action count.
            WorldCache<Path> wc = (WorldCache<Path>) derObject;

            	ChronicaBuffer.convertToAndroidPath(((Cpath) wc.getAlPathes().get(0)).path);


			if (wc != null) {

                Log.v("DEBUG PATH", "Path geladen : " + ((Cpath) wc.getAlPathes().get(0)).getSID());
				Cpath mypath = (Cpath) wc.getAlPathes().get(0);

					if (ChronicaBuffer.isAndroidPathEmpty(mypath.path)) {

						Log.v("DEBUG PATH", "Path is empty : ");

					}
					else {
                        Log.v("DEBUG PATH", "Path is NOT empty : ");
                        Log.v("DEBUG PATH", "Path is NOT empty size : " + ((Cpath) wc.getAlPathes().get(0)).path.actions.size());
                    }
					
				}
			}
        Log.v("DEBUG PATH", "fertig unittest ! ");
        System.exit(0);


        GregorianCalendar g1 = new GregorianCalendar();
        g1.set(Calendar.YEAR, 70);
        g1.set(Calendar.MONTH, 11);
        g1.set(Calendar.DATE, 1);
        g1.set(Calendar.ERA, GregorianCalendar.BC);

        System.out.println(g1.toString());


        g1.add(Calendar.YEAR, -2);

        System.out.println(g1.toString());

        mainHelper = new MainActivityHelperClass(this, appprop);
        appprop.resetProperties("WGD");
        MainActivityHelperClass.connectDatabase();
        final ArrayList<Phase> phases = mainHelper.getPhasesfromDB_for_Timeline();
        Log.v("UNITTEST loadphases", "Anzahl Phasen : " + phases.size());
        Log.v("UNITTEST loadphases", "Anzahl Phasen : " + phases.get(0).toString());

        ArrayList<Event> events = new ArrayList<Event>();
        ArrayList<Evcoord> evcoords = new ArrayList<Evcoord>();
        mainHelper.cacheEventsPhases(events, evcoords, phases);

        Log.v("UNITTEST chachephases", "Phases gecached : ");

        mainHelper.loadEventsPhasesfromCache(true);

        if (true) {
            System.exit(0);
        }
    }
}

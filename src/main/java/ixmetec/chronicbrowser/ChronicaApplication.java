/*
 * Application subclass that, on creation, stores itself as a process-wide singleton, collects the
 * available app-specific external storage directories and builds the shared services in a fixed
 * order. Several services live in static fields and are reached through static or instance getters
 * from anywhere in the app. The database-related services are not built at start-up. They stay
 * null until initDatabaseServices is called with a context, the properties and a map event
 * manager, so their getters are only usable after that call.
 */
package ixmetec.chronicbrowser;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.database.DataLoaderService;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.helpers.DialogService;
import ixmetec.chronicbrowser.helpers.LastStateService;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

public class ChronicaApplication extends Application {

    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * Set in onCreate and null before the platform creates the application object.
     */
    private static ChronicaApplication instance;
    List<String> externalStoragePathes = new ArrayList<>();
    /**
     * These static fields are overwritten on each onCreate and shared by every caller through the
     * getters.
     */
    private static GoogleAnalytics googleanalytics;
    private static Tracker googleanalyticstracker;
    private static AccessHistoryService accessHistoryService;
    private static OptionHandler optionHandler;
    private static PreferenceService preferenceService;
    private LastStateService lastStateService;
    private DialogService dialogService;
    private VersionService versionService;
    private AppProperties appproperties;
    private DatabaseService databaseService;
    private DatabaseFunctions databaseFunctions;
    private DataLoaderService dataLoaderService;
    private DateFormatterService dateFormatterService;

    public static AccessHistoryService getAccessHistoryService() {
        return accessHistoryService;
    }

    public static ChronicaApplication getInstance() {
        return instance;
    }

    public static GoogleAnalytics getGoogleanalytics() {
        return googleanalytics;
    }

    public static OptionHandler getOptionHandler() {
        return optionHandler;
    }

    public LastStateService getLastStateService() {
        return lastStateService;
    }

    public PreferenceService getPreferenceService() {
        return preferenceService;
    }

    public DialogService getDialogService() {
        return dialogService;
    }


    public VersionService getVersionService() {
        return versionService;
    }

    /**
     * Returns null until initDatabaseServices has run; the same holds for the two database getters
     * below.
     */
    public DatabaseService getDatabaseService() {
        return databaseService;
    }

    public DatabaseFunctions getDatabaseFunctions() {
        return databaseFunctions;
    }

    public DataLoaderService getDataLoaderService() {
        return dataLoaderService;
    }

    public Tracker getGoogleanalyticstracker() {
        return googleanalyticstracker;
    }

    /**
     * Replaces the shared static tracker, but dialogService was given the earlier tracker as a
     * constructor argument.
     */
    public void setGoogleanalyticstracker(Tracker wgdgoogleanalyticstracker) {
        ChronicaApplication.googleanalyticstracker = wgdgoogleanalyticstracker;
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any service is built, so getInstance is non-null from this point on.
        ChronicaApplication.instance=this;
        externalStoragePathes=possibleExternalStoragePathes();
        versionService=new VersionService();

        appproperties=AppProperties.getInstance();
        // The properties are reset for the current app type, with "en" as the language, before any
        // service receives them. DateFormatterService later takes its language from these
        // properties.
        appproperties.resetProperties(VersionService.getAppType(),"en");
        initCommonServices(appproperties);
    }
    public List<String> possibleExternalStoragePathes() {
        List<String> result=new ArrayList<>();
        // Logs to standard output whether the cache directory is executable; the value is not used
        // otherwise.
        System.out.println("check context : " + getCacheDir().canExecute());
        // getExternalFilesDirs returns one entry per storage volume, with the primary volume
        // first. An entry is null for a volume that is not currently available, and null entries
        // are skipped.
        File[] files = getExternalFilesDirs(null);
        for (int i = 0; i < files.length; i++) {
            // check if sdCard is available

            if (files[i]!=null && files[i].getAbsolutePath()!=null) {
                result.add(files[i].getAbsolutePath());
            }
        }

        return result;
    }

    private double getScreenInches() {

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The diagonal in inches is found with Pythagoras over width and height divided by
        // densityDpi. Example: 1080 x 1920 at 480 dpi gives 2.25 and 4.0, whose squares are 5.0625
        // and 16, so the diagonal is sqrt(21.0625), about 4.59.
        double x = Math.pow((double) metrics.widthPixels / metrics.densityDpi, 2);
        double y = Math.pow((double) metrics.heightPixels / metrics.densityDpi, 2);
        return Math.sqrt(x + y);

    }

    /**
     * Order matters here. preferenceService is constructed before the static
     * PreferenceService.getChronicapreferences() call that feeds OptionHandler. DialogService
     * takes the version, tracker and last-state services, so those are built first.
     */
    private void initCommonServices(AppProperties appproperties) {
        accessHistoryService = new AccessHistoryService();
        googleanalytics = GoogleAnalytics.getInstance(this);
        googleanalyticstracker = googleanalytics.newTracker(PROPERTY_ID);
        preferenceService=new PreferenceService(appproperties);
        // OptionHandler receives the screen diagonal in inches from getScreenInches.
        optionHandler = new OptionHandler(PreferenceService.getChronicapreferences(),getScreenInches());
        lastStateService =new LastStateService(this,appproperties);
        dialogService =new DialogService(this,
                appproperties,
                preferenceService,
                versionService,
                googleanalyticstracker, lastStateService);
        dateFormatterService =new DateFormatterService(this,appproperties.getAppLanguage());
    }
    /**
     * Builds DatabaseService first, because both DatabaseFunctions and DataLoaderService take it.
     * Calling this again replaces all three services with new instances.
     */
    public void initDatabaseServices(Context ctx,AppProperties appproperties,MapEventManager mapevents){
        databaseService =new DatabaseService(appproperties);
        databaseFunctions = new DatabaseFunctions(ctx,databaseService,appproperties);
        dataLoaderService =new DataLoaderService(ctx,
                databaseService,
                appproperties,
                versionService,
                this.getResources(),
                mapevents);
    }

    public DateFormatterService getDateFormatterService() {
        return dateFormatterService;
    }
}

/*
 * Builds and shows the app's alert dialogs: the error screen launch, the exit confirmation, the
 * upgrade and purchase prompts, the forced-update and must-be-online notices, and the rating
 * request. Texts come from string resources named by a key plus the current language, and button
 * taps are reported as analytics events through the tracker. The exit paths save state, count
 * confirmed exits in the preferences, and offer the rating dialog on every twelfth one unless the
 * user declined it for good. They end by finishing the Activity and killing the process. The
 * shared context must be an Activity that is still showing.
 */
package ixmetec.chronicbrowser.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.error.ErrorActivity;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.library.ChronicaPreferences;

/**
 * Here is implemented the logic for some dialogs which are thrown by the app.
 *
 */
public class DialogService {
    /**
     * These are static, so each new DialogService replaces the context and properties for all
     * instances. The context must be an Activity because the exit paths cast it.
     */
    private static AppProperties appprop;
    /**
     * Static but set from the constructor, so the latest DialogService sets it for every instance.
     * The anonymous listeners read it when tapped, not when they are built.
     */
    private static Context context;
    private PreferenceService preferenceService;
    private VersionService versionService;
    private Tracker googleTracker;

    private LastStateService lastStateService;

    /**
     * Every dependency is used without null checks, so each must be non-null before any dialog
     * method runs.
     */
    public DialogService(Context context, AppProperties appProperties, PreferenceService preferenceService, VersionService versionService, Tracker googleTracker, LastStateService lastStateService) {
        this.context = context;
        this.appprop = appProperties;
        this.preferenceService = preferenceService;
        this.versionService = versionService;
        this.googleTracker = googleTracker;
        this.lastStateService = lastStateService;
    }

    /**
     * Hands the error text to ErrorActivity under the extra key "error", and the receiver must
     * read the same key.
     */
    public void startActivityError(String error) {
        Intent errorIntent = new Intent(context, ErrorActivity.class);
        errorIntent.putExtra("error", error);
        context.startActivity(errorIntent);
    }

    /**
     * Demo builds never reach the exit question. They get the upgrade prompt instead, whose No
     * button ends the app.
     */
    public void exitChronica(ViewType viewType, MapPosition mapPosition) {
        if (versionService.isDemoVersion()) {
            showAskFullVersionAlertBox();
        } else {
            // Preferences are saved here and again when Yes is tapped, so the state is stored even
            // if the user declines to exit.
            preferenceService.savePreferences(viewType, mapPosition);
            exitApplicationDialog2(viewType, mapPosition);
        }
    }

    public AlertDialog.Builder getDialogBox(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        // API level 20 (KITKAT_WATCH) and below get a separate dialog icon, and newer levels use
        // the app icon.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setIcon(R.drawable.dialogicon);
        } else {
            builder.setIcon(R.drawable.icon);
        }
        return builder;
    }

    public void showAskFullVersionAlertBox() {
        googleTracker.setScreenName("ASK FULLVERSION DIALOG");
        AlertDialog.Builder builder = getDialogBox(context);
        TextView textView = getDialogTextView(context);
        // Resource texts mark line breaks as *br*. They become <br> so that Html.fromHtml renders
        // them.
        String text = translate("askfullversionmessage_").replace("*br*", "<br>");
        String no = translate("askfullversionmessage_no_");
        ScrollView scrollview = new ScrollView(context);
        scrollview.addView(textView);
        textView.setText(Html.fromHtml(text));
        builder.setTitle(translate("fullversion_"))
                .setView(scrollview)
                .setPositiveButton("Google Play", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        googleTracker.send(new HitBuilders.EventBuilder().
                                setCategory("askFullVersionDialog")
                                .setAction("GooglePlay")
                                .setLabel("GooglePlay Button")
                                .build());
                        GooglePlayCaller.callGoogleplayApp(context, versionService.getAppType(), true);
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        googleTracker.send(new HitBuilders.EventBuilder().
                                setCategory("askFullVersionDialog")
                                .setAction("No")
                                .setLabel("No Button")
                                .build());
                        ((Activity) context).finish();
                        // finish() alone would leave the process alive. killProcess ends it right
                        // after, so nothing placed after it in this handler would run.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        builder.show();
    }

    /**
     * Message view for the scroll view, with 30-pixel side margins and white text.
     */
    private TextView getDialogTextView(Context context) {
        TextView textView1 = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 30, 0);
        textView1.setLayoutParams(params);
        textView1.setTextColor(Color.WHITE);
        return textView1;
    }


    /**
     * Exit confirmation for the ViewType/MapPosition path. Yes saves the preferences, updates the
     * exit counter, and then either shows the rating dialog or ends the app.
     */
    private void exitApplicationDialog2(ViewType viewType, MapPosition mapPosition) {
        googleTracker.setScreenName("EXIT APPLICATION DIALOG");
        AlertDialog.Builder builder = getDialogBox(context);
        builder.setMessage(translate("exitapp_")).
                setPositiveButton(translate("antwortja_"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        preferenceService.savePreferences(viewType, mapPosition);

                        try {

                            // Each static ChronicaPreferences access in this class follows a
                            // getChronicapreferences() call. Keep that order when adding reads or
                            // writes.
                            preferenceService.getChronicapreferences();
                            String ichdontaskforrating = ChronicaPreferences.getPreferenceValue("dontaskforrating");
                            Log.v("DEBUG RATEDIALOG : ", ichdontaskforrating);
                            // An empty value means the user never chose to stop the rating
                            // requests. Any stored value, such as the "1" written by the rating
                            // dialog, skips the counting and exits directly.
                            if (ichdontaskforrating.equals("")) {

                                int iCounts = 1;
                                String ichCounts = ChronicaPreferences.getPreferenceValue("exitcounts");
                                if (!ichCounts.equals("")) {
                                    // A missing count starts at 1. Example: the first exit reads
                                    // "", so iCounts is 1 and 2 is stored; the 12th exit reads 12,
                                    // and 12 % 12 == 0 shows the rating dialog. A non-numeric
                                    // value makes Integer.valueOf throw, and the catch below then
                                    // leaves the app open.
                                    iCounts = Integer.valueOf(ichCounts);
                                }

                                // The counter is stored before the decision, since the exit path
                                // ends the process. For example, count 12 shows the dialog and 13
                                // is stored.
                                preferenceService.getChronicapreferences();
                                ChronicaPreferences.setPreferenceValue("exitcounts", String.valueOf(iCounts + 1));

                                // show rate dialog every 12th exit
                                if (iCounts % 12 == 0) {
                                    // The app stays alive here, and the rating dialog's own
                                    // buttons decide whether it ends.
                                    showRateDialog();
                                } else {
                                    ((Activity) context).finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }

                            } else {
                                ((Activity) context).finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                        } catch (Exception e1) {

                        }
                    }
                }).
                setNegativeButton(translate("antwortnein_"), new DialogInterface.OnClickListener() {
                    // No only closes the dialog, because AlertDialog buttons dismiss it by
                    // default. The preferences saved in exitChronica stay saved.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    /**
     * Bookmark-based variant of the exit dialog. It stores the last state instead of the view
     * preferences and reads preferences through PreferenceService, but applies the same counter
     * and rating rules.
     */
    private void exitApplicationDialog(Bookmark currentBookmark) {
        googleTracker.setScreenName("EXIT APPLICATION DIALOG");
        AlertDialog.Builder builder = getDialogBox(context);
        builder.setMessage(translate("exitapp_")).
                setPositiveButton(translate("antwortja_"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Save lastState
                        try {
                            // If saving the last state throws, the catch skips the counter and the
                            // exit, so the app stays open.
                            lastStateService.saveLastState(currentBookmark);

                            String ichdontaskforrating = preferenceService.getPreferenceValue("dontaskforrating");
                            Log.v("DEBUG RATEDIALOG : ", ichdontaskforrating);
                            if (ichdontaskforrating.equals("")) {

                                int iCounts = 1;
                                String ichCounts = preferenceService.getPreferenceValue("exitcounts");
                                if (!ichCounts.equals("")) {
                                    iCounts = Integer.valueOf(ichCounts);
                                }

                                // The counter is stored before the branch, as in
                                // exitApplicationDialog2, because the exit branch kills the
                                // process.
                                preferenceService.getChronicapreferences();
                                ChronicaPreferences.setPreferenceValue("exitcounts", String.valueOf(iCounts + 1));

                                // show rate dialog every 12th exit
                                if (iCounts % 12 == 0) {
                                    showRateDialog();
                                } else {
                                    ((Activity) context).finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }

                            } else {
                                ((Activity) context).finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                        } catch (Exception e1) {

                        }
                    }
                }).
                setNegativeButton(translate("antwortnein_"), new DialogInterface.OnClickListener() {
                    // Nothing is saved before this dialog on this path, so No leaves the last
                    // state untouched.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    /**
     * Looks up a string resource whose name is the label plus the language code. For example,
     * "exitapp_" with "de" gives "exitapp_de".
     */
    private String translate(String label) {
        return ResourceHelper.getStringResourceByName(context, label + appprop.getAppLanguage());
    }

    /**
     * The language suffix is added inside showAlertAndExitDialog, so only the bare key is passed.
     */
    public void showMustBeOnlineDialog() {
        showAlertAndExitDialog("mustbeonline_");
    }

    public void showNewestVersionDialog() {
        String requerenewversion = translate("requerenewversion_");
        String market = "Google Play";

        // One listener serves both buttons and branches on the button constant.
        DialogInterface.OnClickListener alertDialogListener = (dialog, which) -> {
            switch (which) {
                // -2 is DialogInterface.BUTTON_NEGATIVE, the Close button, and it ends the app.
                case -2:
                    ((Activity) context).finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                // -1 is DialogInterface.BUTTON_POSITIVE. It opens the store page and leaves the
                // app running.
                case -1:
                    GooglePlayCaller.callGoogleplayApp(context, versionService.getAppType(), true);
                    break;
            }
        };

        // A plain builder that skips getDialogBox, so this dialog has neither the custom theme nor
        // the icon, and the Close label is not translated.
        new AlertDialog.Builder(context)
                .setMessage(requerenewversion)
                .setPositiveButton(market, alertDialogListener)
                .setNegativeButton("Close", alertDialogListener)
                .show();
    }

    /**
     * Expects a bare key such as "mustbeonline_". The only button is Close, which ends the app.
     * Cancelling the dialog with Back does not reach the listener, so the app then stays open.
     */
    public void showAlertAndExitDialog(String message) {
        DialogInterface.OnClickListener alertDialogListener = (dialog, which) -> {
            switch (which) {
                case -2:
                    ((Activity) context).finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
            }
        };

        new AlertDialog.Builder(context)
                .setMessage(translate(message))
                .setNegativeButton("Close", alertDialogListener)
                .show();

    }

    /**
     * Reached from both exit dialogs. Yes opens the store without ending the app, while the other
     * two buttons end it.
     */
    public void showRateDialog() {
        googleTracker.setScreenName("RATING DIALOG");
        AlertDialog.Builder builder = getDialogBox(context);
        builder.setMessage(translate("ratedialogtext_")).
                setPositiveButton(translate("ratedialogbuttonyes_"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        googleTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ratingDialog")
                                .setAction("rate yes")
                                .setLabel("rate Button")
                                .build());
                        // The checks run in this order, so a build that reports more than one type
                        // takes the first match. Any other build falls back to the direct market
                        // URI.
                        if (versionService.isAtlas()) {
                            GooglePlayCaller.callGoogleplayApp(context, AppType.MAP, true);
                        } else if (versionService.isTimeline()) {
                            GooglePlayCaller.callGoogleplayApp(context, AppType.TIMELINE, true);
                        } else if (versionService.isWWII()) {
                            GooglePlayCaller.callGoogleplayApp(context, AppType.WW2, true);
                        } else {
                            GooglePlayCaller.callGoogleplayApp(context, "market://details?id=ixmetec.chronicbrowser", true);
                        }
                    }
                }).
                setNeutralButton(translate("ratedialogbuttonno_"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        googleTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ratingDialog")
                                .setAction("rate neutral")
                                .setLabel("neutral Button")
                                .build());
                        // The neutral and never buttons both finish the activity before the
                        // process is killed, like the other exit paths.
                        ((Activity) context).finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).
                setNegativeButton(translate("ratedialogbuttonnever_"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        googleTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ratingDialog")
                                .setAction("dont ask again")
                                .setLabel("dont ask again Button")
                                .build());
                        preferenceService.getChronicapreferences();
                        // Stores "1", which the exit dialogs treat as non-empty. From then on they
                        // no longer count exits or show this dialog.
                        ChronicaPreferences.setPreferenceValue("dontaskforrating", "1");
                        ((Activity) context).finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        builder.show();
    }

    /**
     * Offers the full versions, with a button set that depends on whether the running app is the
     * atlas.
     */
    public void showPurchaseAlertBox() {
        googleTracker.setScreenName("PURCHASE DIALOG");

        AlertDialog.Builder builder = getDialogBox(context);
        TextView textView = getDialogTextView(context);
        String text = translate("purchasemessage_").replace("*br*", "<br>");
        String cancel = translate("cancel_");
        String timeline = translate("buytimeline_");
        String atlas = translate("buyatlas_");
        ScrollView scrollview = new ScrollView(context);
        scrollview.addView(textView);
        textView.setText(Html.fromHtml(text));
        builder.setTitle(translate("fullversion_"))
                .setView(scrollview);
        // Atlas builds get Cancel, Timeline and Atlas buttons, and all other builds get only
        // Timeline and Cancel. Cancel only sends its event before the dialog dismisses.
        if (versionService.isAtlas()) {
            builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    googleTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("purchaseDialog")
                            .setAction("Cancel")
                            .setLabel("Cancel Button")
                            .build());

                }
            })
                    .setNeutralButton(timeline, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            googleTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("purchaseDialog")
                                    .setAction("buy Timeline")
                                    .setLabel("buy Button Timeline")
                                    .build());
                            GooglePlayCaller.callGoogleplayApp(context, AppType.TIMELINE, true);
                        }
                    })
                    .setNegativeButton(atlas, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            googleTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("purchaseDialog")
                                    .setAction("buy Atlas")
                                    .setLabel("buy Button Atlas")
                                    .build());
                            GooglePlayCaller.callGoogleplayApp(context, AppType.MAP, true);
                        }
                    });
        } else {
            builder
                    .setNeutralButton(timeline, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            googleTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("purchaseDialog")
                                    .setAction("buy Timeline")
                                    .setLabel("buy Button Timeline")
                                    .build());
                            GooglePlayCaller.callGoogleplayApp(context, AppType.TIMELINE, true);
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            googleTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("purchaseDialog")
                                    .setAction("Cancel")
                                    .setLabel("Cancel Button")
                                    .build());

                        }
                    });
        }
        builder.show();
    }

    /**
     * Bookmark variant of exitChronica. Demo builds get the upgrade prompt, and other builds get
     * the exit dialog with nothing saved before asking.
     */
    public void exitChronica(Bookmark currentBookmark) {
        if (versionService.isDemoVersion()) {
            showAskFullVersionAlertBox();
        } else {
            exitApplicationDialog(currentBookmark);
        }
    }
}

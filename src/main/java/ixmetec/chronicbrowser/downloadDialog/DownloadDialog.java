/*
 * Builds and shows a non-cancelable AlertDialog that describes a pending first download, update or
 * resumed download as colored HTML in a WebView, with buttons and an optional language spinner
 * whose choices go to an IDownloadDialogPostProcess. The constructor prepares everything in a
 * fixed order: it decides the offered languages, inflates the layout and wires the spinner, then
 * builds message and title and fills button labels and spinner entries. show then creates the
 * dialog, attaches buttons by download type, colors them, hides the download button when space is
 * short and hides the language chooser where it does not apply. Message text follows the app
 * language from AppProperties, while labels follow the language passed in.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.download.DownloadInfo;
import ixmetec.chronicbrowser.download.DownloadType;
import ixmetec.chronicbrowser.helpers.LanguageHelper;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.version.VersionService;

public class DownloadDialog
{

    /**
     * Appended after each question; inside the HTML shown by the WebView these characters render
     * only as whitespace, so paragraphs come from line.
     */
    public static final String EOL = "\n\r";
    View downloadDialog;
    WebView webView;
    String[] spinnerArray;
    HashMap<String, String> spinnerMap;
    TextView languageLabel;
    Spinner languageSpinner;
    AlertDialog alertDialog;
    /**
     * True until the spinner's first selection callback, which comes from setSelection during
     * setup rather than from the user.
     */
    boolean initializing;
    private String yesText = "";
    private String stillTextYesText = "";
    private String stillTextNoText = "";
    private String alertDialogTitle = "";
    private String[] mLanguageArray = {};
    private AppProperties appProperties;
    private List<String> supportedLanguages;
    private Context context;
    private final List<String> operations;
    private IDownloadDialogPostProcess idownloadDialogPostProcess;

    public DownloadDialog(Context context, String sLanguage,
                          List<String> operations,
                          IDownloadDialogPostProcess idownloadDialogPostProcess,
                          DownloadInfo downloadInfo, AppProperties appProperties)
    {
        this.appProperties = appProperties;
        // Set before assignResources wires the listener, so the initial selection is swallowed
        // instead of closing the dialog.
        initializing = true;
        // Must be filled before assignTexts, which sizes and fills the spinner from it.
        supportedLanguages = supportedLanguages(LanguageHelper.getDeviceLanguage());
        this.context = context;
        this.operations = operations;
        this.idownloadDialogPostProcess = idownloadDialogPostProcess;
        // Inflates the views that assignTexts writes into, so it has to run first.
        assignResources();

        // The int sizes widen to float here, so they print with a decimal point: a downloadSize of
        // 250 reads as 250.0 MB.
        String message = getUpdateDialogMessage(downloadInfo.getDownloadType(),
                downloadInfo.getFreeSpace(),
                downloadInfo.getSpaceNeededDuringInstallation(),
                downloadInfo.getSpaceNeededAfterInstallation(),
                downloadInfo.getDownloadSize());

        String title = getTitle(downloadInfo.getDownloadType());
        assignTexts(message, sLanguage, title);
    }

    public void show(DownloadInfo downloadInfo, DownloadType updatedTextType)
    {
        boolean showLanguageChooser = true;

        // Only a non-demo FIRST_DOWNLOAD may offer a language change.
        if (VersionService.isDemoVersion() ||
                updatedTextType == DownloadType.UPDATE ||
                updatedTextType == DownloadType.CONTINUI_DOWNLOAD)
        {
            showLanguageChooser = false;
        }

        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);

        // Strictly less: with 500 needed after installation and 500 free, the download button is
        // hidden.
        boolean showDownloadButton =
                downloadInfo.getSpaceNeededAfterInstallation() <
                        downloadInfo.getFreeSpace();

        // Separate dialog icon up to API level 20
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
        {
            alertDialogBuilder.setIcon(R.drawable.dialogicon);
        } else
        {
            alertDialogBuilder.setIcon(R.drawable.icon);
        }
        alertDialogBuilder.setTitle(alertDialogTitle);
        alertDialogBuilder.setView(downloadDialog);

        // Buttons are added to the builder before create, since they become part of the built
        // dialog.
        setButtons(updatedTextType, alertDialogBuilder);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Runs after show because AlertDialog creates its button views only when shown; getButton
        // returns null earlier.
        colorButtons(updatedTextType, alertDialog);

        if (!showDownloadButton)
        {
            // INVISIBLE rather than GONE keeps the button's place in the layout; disabling also
            // blocks clicks.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
        }

        // Zero or one language hides the chooser: device language en or de gives an empty list, an
        // unsupported language gives just en, a supported fr gives fr and en.
        boolean hasMultipleLanguages = !(supportedLanguages.size() <= 1);

        if (!showLanguageChooser || !hasMultipleLanguages)
        {
            languageLabel.setVisibility(View.INVISIBLE);
            languageSpinner.setVisibility(View.INVISIBLE);
        }

        // With cancel disabled, back presses and outside touches do nothing, so the dialog ends
        // only through a button or a language choice.
        alertDialog.setCancelable(false);
    }

    private void colorButtons(DownloadType updatedTextType, AlertDialog alertDialog)
    {
        // Colored buttons only for a first download on a version type that can go online; every
        // other case gets white text on all three buttons.
        boolean buttonChange =
                updatedTextType == DownloadType.FIRST_DOWNLOAD &&
                        VersionService.isOnlinePossibleType();

        if (buttonChange)
        {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.YELLOW);
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GREEN);
        } else
        {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        }
    }

    /**
     * The positive button is always present; CONTINUI_DOWNLOAD adds a neutral resume button and no
     * cancel, every other type adds a negative cancel button. The returned value is always
     * BUTTON_NEUTRAL.
     */
    private int setButtons(DownloadType updatedTextType, AlertDialog.Builder alertDialogBuilder)
    {
        int mSelectedItems = DialogInterface.BUTTON_NEUTRAL;
        alertDialogBuilder
                .setPositiveButton(
                        yesText,
                        (dialog, which) -> {
                            // Starts the download with the same operations whatever the download
                            // type; only labels and visibility differ.
                            idownloadDialogPostProcess.downloadDialogPostProcessStartOffline(
                                    operations);
                        });


        if (updatedTextType == DownloadType.CONTINUI_DOWNLOAD)
        {

            alertDialogBuilder
                    .setNeutralButton(
                            stillTextYesText,
                            (dialog, which) -> {
                                idownloadDialogPostProcess.downloadDialogPostProcessResume(
                                        operations);
                            });
        } else
        {
            alertDialogBuilder
                    .setNegativeButton(
                            stillTextNoText,
                            (dialog, which) -> {
                                idownloadDialogPostProcess.downloadDialogPostProcessCancel();
                            });
        }
        return mSelectedItems;
    }

    public void assignResources()
    {
        // Inflated without a parent because setView attaches it to the dialog in show.
        downloadDialog = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.downloaddialog, null);

        webView = (WebView) downloadDialog.findViewById(R.id.downloaddialogmessage);
        languageLabel = (TextView) downloadDialog.findViewById(R.id.chooselanguagelabel);
        languageSpinner = (Spinner) downloadDialog.findViewById(R.id.languageSpinner);

        webView.setBackgroundColor(context.getResources().getColor(R.color.dialogbackground));

        languageSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView,
                                       int position, long id)
            {
                // The first selection comes from initialization and is ignored
                if (!initializing)
                {
                    // position indexes spinnerArray, the same array the adapter was built from,
                    // and spinnerMap turns the display name back into the short code.
                    String item = spinnerArray[position];
                    String languageKey = spinnerMap.get(item);
                    idownloadDialogPostProcess.downloadDialogPostChooseLanguage(languageKey);
                    // The dialog closes after every real language change, and the caller receives
                    // only the short language code.
                    alertDialog.dismiss();
                }
                // Cleared on every callback, so only the very first one is ignored.
                initializing = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }

        });
    }

    /**
     * Device language en or de yields an empty list; a language that AppProperties.getInstance()
     * lists as supported yields that language and en, so es gives es,en; anything else yields just
     * en.
     */
    public List<String> supportedLanguages(String deviceLanguage)
    {
        String allSupportedLanguages = "en,de,fr,it,es,ru";
        ArrayList<String> altAll = new ArrayList
                <String>(Arrays.asList(allSupportedLanguages.split(",")));

        if (deviceLanguage.equals("en") || deviceLanguage.equals("de"))
        {
            // Stay on the Device language if English or German
            return new ArrayList<>();
        } else if (AppProperties.getInstance().getSupportedLanguages()
                .contains(deviceLanguage))
        {
            // Device Language which is supported
            String allSupportedLanguages2 = deviceLanguage + "," + "en";
            ArrayList<String> altAll2 =
                    new ArrayList<String>(Arrays.asList(allSupportedLanguages2.split(",")));
            return altAll2;
        } else
        {
            // Fall back and show in English
            String allSupportedLanguages3 = "en";
            ArrayList<String> altAll2 =
                    new ArrayList<String>(Arrays.asList(allSupportedLanguages3.split(",")));
            return altAll2;
        }
    }


    public void assignTexts(String message, String sLanguage, String alertDialogTitle)
    {
        // Label and button texts use sLanguage, whereas the message and title were built from the
        // app language in AppProperties.
        String contentLanguageLabel = MainActivityHelperClass.getStringResourceByName("contentlanguage_" + sLanguage);

        // A null base URL and text/html load the message as a standalone page decoded as UTF-8.
        webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", "");

        languageLabel.setText(contentLanguageLabel);
        languageLabel.setTextAppearance(context, R.style.largeText);

        stillTextNoText = MainActivityHelperClass.getStringResourceByName("cancel_" + sLanguage);
        stillTextYesText = MainActivityHelperClass.getStringResourceByName("antwortresume_" + sLanguage);
        yesText = MainActivityHelperClass.getStringResourceByName("buttondownload_" + sLanguage);

        this.alertDialogTitle = alertDialogTitle;


        mLanguageArray = MainActivityHelperClass.getResourceStringArray(
                MainActivityHelperClass.getResourceIdArray("languages"));

        // When supportedLanguages is empty the spinner gets no adapter and spinnerArray stays
        // null; show hides the chooser in that case, as it does for a single language.
        if (mLanguageArray.length > 0 && supportedLanguages.size() > 0)
        {
            List<String> entries = Arrays.asList(mLanguageArray);


            spinnerMap = new HashMap<String, String>();
            // Slots are filled in the order of the resource array, not of supportedLanguages.
            spinnerArray = new String[supportedLanguages.size()];

            int count = 0;
            int i = 0;
            for (String entry : entries)
            {
                // Each resource entry must hold a long name and a short code separated by a
                // semicolon; an entry without one throws ArrayIndexOutOfBoundsException here.
                String[] splitentry = entry.split(";");
                String longLang = splitentry[0]; //german
                String shortLang = splitentry[1]; //de

                if (supportedLanguages.contains(shortLang))
                {
                    spinnerMap.put(longLang, shortLang);

                    spinnerArray[i] = longLang;
                    // count keeps the slot of sLanguage and stays 0 if it is not offered: with
                    // supported fr and en, an array listing English before French and sLanguage
                    // fr, the selection is slot 1.
                    if (shortLang.equals(sLanguage))
                    {
                        count = i;
                    }
                    i++;
                }

            }

            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context,
                    android.R.layout.simple_spinner_item, spinnerArray);

            spinnerArrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);

            languageSpinner.setAdapter(spinnerArrayAdapter);
            // This selection triggers the first onItemSelected call, which the initializing flag
            // ignores.
            languageSpinner.setSelection(count);
        }
    }

    private String getUpdateDialogMessage(DownloadType downloadType, float freeSpace,
                                          float spaceNeededDuringInstallation,
                                          float spaceNeededAfterInstallation,
                                          float downloadSize)
    {
        String returnString;
        String updateDialogQuestion = getQuestion(downloadType);
        returnString = getUpdateContinueMessage(freeSpace, spaceNeededDuringInstallation,
                spaceNeededAfterInstallation, downloadSize,
                updateDialogQuestion);

        return returnString;
    }

    private String substituteVariables(String returnString, float downloadSize,
                                       float spaceNeededAfterInstallation)
    {
        return returnString.replace("${S}", "" + spaceNeededAfterInstallation);
    }


    private String getUpdateContinueMessage(float freeSpace,
                                            float spaceNeededDuringInstallation,
                                            float spaceNeededItems,
                                            float downloadSize,
                                            String updateDialogQuestion)
    {
        String returnString;

        // Integer.toHexString of an opaque color has eight digits and substring(2) drops the alpha
        // pair: Color.GREEN, 0xFF00FF00, becomes #00ff00.
        String colorgreen = "#" + Integer.toHexString(Color.GREEN).substring(2);
        String colorred = "#" + Integer.toHexString(Color.RED).substring(2);
        String colorblack = "#" + Integer.toHexString(Color.BLACK).substring(2);

        StringBuilder message = new StringBuilder();
        message.append(updateDialogQuestion);

        String updatesizetitle = translateText("updatesizetitle");
        String spaceneededafter = translateText("spaceneededafter");

        // Two layouts: when free space is below the installation need, that need is red, the
        // after-install need is red or green against free space and the download size is black;
        // otherwise download size and after-install need are both green. Example: free 300, during
        // 400, after 250 gives a red 400 and a green 250.
        if (freeSpace < spaceNeededDuringInstallation)
        {

            String spaceneededinstallation =
                    translateText("spaceneededinstallation");
            message.append(line(addWords(spaceneededinstallation, colorblack) + " " +
                    addWords(spaceNeededDuringInstallation + " MB", colorred)));

            if (freeSpace < spaceNeededItems)
            {
                message.append(line(addWords(spaceneededafter, colorblack) + " " +
                        addWords(spaceNeededItems + " MB", colorred)));
            } else
            {
                message.append(line(addWords(spaceneededafter, colorblack) + " " +
                        addWords(spaceNeededItems + " MB", colorgreen)));
            }

            message.append(line(addWords(updatesizetitle, colorblack) + " " +
                    addWords(downloadSize + " MB", colorblack)));
        } else
        {
            message.append(line(addWords(updatesizetitle, colorblack) + " " +
                    addWords(downloadSize + " MB", colorgreen)));
            message.append(line(addWords(spaceneededafter, colorblack) + " " +
                    addWords(spaceNeededItems + " MB", colorgreen)));
        }

        // Free space is always green, and the stable-connection note always closes the message, in
        // both layouts.
        message.append(line(addWords(translateText("freespace"), colorblack)
                + " " + addWords(freeSpace + " MB", colorgreen)));
        message.append(line(addWords(translateText("stableinternet"), colorblack)));

        returnString = message.toString();
        return returnString;
    }

    private String line(String s)
    {
        return "<p>" + s + "</p>";
    }

    /**
     * Wraps text in a span with an inline color; the text is inserted as is, so markup in
     * resources stays markup.
     */
    private String addWords(String s, String color)
    {
        return "<span style=\"color: " + color + ";\">" + s + "</span>";
    }

    private String getQuestion(DownloadType downloadType)
    {
        String updateDialogQuestion;
        // The question and the title pick among the same three cases; any type other than
        // CONTINUI_DOWNLOAD and UPDATE counts as a first download.
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD)
        {
            updateDialogQuestion =
                    getStringResourceByName("frageresume_" + appProperties
                            .getAppLanguage()) + EOL;
        } else if (downloadType == DownloadType.UPDATE)
        {
            updateDialogQuestion = getStringResourceByName("frageupdate_" + appProperties
                    .getAppLanguage()) + EOL;
        } else
        {
            // First Download
            updateDialogQuestion =
                    getStringResourceByName("fragetransfer_" + appProperties
                            .getAppLanguage()) + EOL;
            // Side effect: for a first download this sets the shared AppProperties image extension
            // while the message is built, already in the constructor before show.
            appProperties.setsImageExtension("noch keine");
        }
        return updateDialogQuestion;
    }

    private String translateText(String stringId)
    {
        String returnString;

        // Keys take the form id_language, and carriage returns are removed from the resource text
        // before it goes into HTML.
        returnString = getStringResourceByName(
                stringId + "_" + appProperties.getAppLanguage()).replace("\r", "");

        return returnString;
    }

    public String getStringResourceByName(String array)
    {
        return ResourceHelper.getStringResourceByName(context, array);
    }

    private String getTitle(DownloadType downloadType)
    {
        // t3 for a resumed download, t1 for an update, t2 for everything else.
        String returnString =
                downloadType == DownloadType.CONTINUI_DOWNLOAD ?
                        getStringResourceByName("t3_" + appProperties.getAppLanguage()) :
                        downloadType == DownloadType.UPDATE ?
                                getStringResourceByName("t1_" + appProperties.getAppLanguage()) :
                                getStringResourceByName("t2_" + appProperties.getAppLanguage());
        return returnString;
    }
}

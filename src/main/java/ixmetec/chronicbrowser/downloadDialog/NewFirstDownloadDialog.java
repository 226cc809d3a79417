/*
 * Shows a first-start download dialog in which the user picks an online or an offline option, each
 * described by HTML in its own web view, with the chosen option's bullets in bold. The constructor
 * reads the space figures from the DownloadInfo and works out the offered content languages from
 * the device language. It then finds and wires the views in assignControls before assignContent
 * fills them with resource strings keyed by the app language. That order matters because
 * assignContent uses the views and assignControls reads the language list. Clicks on a radio
 * button or a web view call setOptionsText to rebuild both texts. The start, cancel and language
 * choices are reported through IDownloadDialogPostProcess.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

public class NewFirstDownloadDialog extends Dialog {
    private  Context context;
    private  IDownloadDialogPostProcess idownloadDialogPostProcess;
    private  AppProperties appProperties;
    private  DownloadInfo downloadInfo;

    /**
     * Space figures copied from the DownloadInfo once in the constructor; they feed the
     * placeholder substitution in both option texts.
     */
    private  final float spaceNeededAfterInstallation;
    private  final float spaceNeededDuringInstallation;
    /**
     * Spinner labels in display order, filled by getActualLanguageIndex; spinnerMap maps each
     * label back to its language code for the selection listener.
     */
    String[] spinnerArray;
    HashMap<String, String> spinnerMap;
    private  WebView webviewOnline;
    private  WebView webviewOffline;
    private  Button buttonDownloadStart;
    private  Button buttonDownloadCancel;
    private  RadioGroup downloadRadioGroup;
    private  RadioButton radioButtonOnline;
    private  RadioButton radioButtonOffline;
    /**
     * CSS colours built in the constructor: Color.BLACK is 0xFF000000, hex "ff000000", and
     * dropping the two alpha digits gives "#000000"; colorRef comes out as "#ff0000" and colours
     * the space warning.
     */
    private String colorBlack;
    private String colorRef;
    private TextView textViewPreface;
    private TextView textTitle;
    private TextView languageLabel;
    Spinner languageSpinner;
    private ScrollView scrollViewOnline;
    private ScrollView scrollViewOffline;
    /**
     * Language codes offered in the spinner, from supportedLanguages(); its size decides whether
     * the spinner is filled (more than zero) and whether it is shown (more than one).
     */
    private List<String> supportedLanguages;

    public NewFirstDownloadDialog(Context context, IDownloadDialogPostProcess idownloadDialogPostProcess, AppProperties appProperties, DownloadInfo addtionalDownloadInfo) {
        super(context);

        this.context=context;

        this.idownloadDialogPostProcess = idownloadDialogPostProcess;
        this.appProperties = appProperties;
        this.downloadInfo = addtionalDownloadInfo;

        // The layout has to be set before assignControls, since every findViewById there searches
        // it.
        setContentView(R.layout.newfirstdownloaddialog);

        float _spaceNeededAfterInstallationInMb = downloadInfo.getSpaceNeededAfterInstallation();
        spaceNeededAfterInstallation = _spaceNeededAfterInstallationInMb;
        spaceNeededDuringInstallation = addtionalDownloadInfo.getSpaceNeededDuringInstallation();
        colorBlack = "#" + Integer.toHexString(Color.BLACK).substring(2);
        colorRef = "#" + Integer.toHexString(Color.RED).substring(2);


        // get language
        String deviceLanguage = LanguageHelper.getDeviceLanguage();
        // Computed before assignControls and assignContent, which both read it.
        supportedLanguages = supportedLanguages(deviceLanguage);

        assignControls(downloadInfo);
        assignContent();
    }

    private void assignContent() {
        // Every resource name is a base key plus "_" plus the app language code, so each key needs
        // a variant for each language the app can be set to.
        String onlineLabelText = MainActivityHelperClass.getStringResourceByName("titleonline_"+appProperties.getAppLanguage());
        String offlineLabelText = MainActivityHelperClass.getStringResourceByName("titleoffline_"+appProperties.getAppLanguage());
        String firstCallText = MainActivityHelperClass.getStringResourceByName("firststart_"+appProperties.getAppLanguage());
        textTitle.setText(firstCallText);


        radioButtonOnline.setText(onlineLabelText);
        radioButtonOffline.setText(offlineLabelText);

        // Starts with the online texts bolded, matching the radio button that assignControls
        // checks.
        setOptionsText(true);

        String question = getQuestion(downloadInfo.getDownloadType());

        textViewPreface.setText(question);

        // language label
        String languageLabelText = MainActivityHelperClass.getStringResourceByName("contentlanguage_"+appProperties.getAppLanguage());
        languageLabel.setText(languageLabelText);

        // terminate button
        buttonDownloadCancel.setText(MainActivityHelperClass.getStringResourceByName("cancel_"+appProperties.getAppLanguage()));
        // download button
        buttonDownloadStart.setText(MainActivityHelperClass.getStringResourceByName("buttondownload_"+appProperties.getAppLanguage()));

        // Entries are expected in the form label;code, which getActualLanguageIndex splits on the
        // semicolon.
        String[] languages = MainActivityHelperClass.getResourceStringArray(MainActivityHelperClass.getResourceIdArray("languages"));

        // With an en or de device language the supported list is empty, so no adapter or listener
        // is set and the spinner, hidden in that case anyway, stays empty.
        if ((languages.length > 0)&&(supportedLanguages.size()>0))
        {
            List<String> languageList = Arrays.asList(languages);

            // Both containers must exist before getActualLanguageIndex, which fills them; the
            // array is sized to the supported list, which has at most two entries.
            spinnerMap = new HashMap<>();
            spinnerArray = new String[supportedLanguages.size()];
            int actualLanguageIndex = getActualLanguageIndex(languageList);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(spinnerArrayAdapter);
            languageSpinner.setSelection(actualLanguageIndex);
            // The spinner starts on the app language. Choosing another one reports it, which
            // reloads the content information in that language, and closes this dialog.
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    String languageKey = spinnerMap.get(spinnerArray[position]);
                    // Android reports the initial selection once the spinner is laid out, and that
                    // selection is the app language, so this check keeps the dialog from closing
                    // at once; a label missing from the map gives null and is ignored as well.
                    if (languageKey != null && !languageKey.equals(appProperties.getAppLanguage())) {
                        idownloadDialogPostProcess.downloadDialogPostChooseLanguage(languageKey);
                        dismiss();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

        }
    }

    /**
     * Walks the resource entries in order, keeps only those whose code is in supportedLanguages,
     * and returns the spinner position of the app language, or 0 if it isn't among them. Example:
     * entries for en, fr and de with supported [fr, en] and app language fr give spinnerArray [en
     * label, fr label] and a return value of 1; the de entry takes no slot.
     */
    private int getActualLanguageIndex(List<String> languages) {
        int index=0;
        int actualIndex = 0;
        for (String language: languages) {
            String[] substring = language.split(";");
            String label = substring[0];
            String languageShort = substring[1];
            if (supportedLanguages.contains(languageShort))
            {
                spinnerMap.put(label,languageShort);
                spinnerArray[index]=label;

                if (languageShort.equals(appProperties.getAppLanguage()))
                {
                    actualIndex  = index;
                }

                // The position advances only for kept entries, so the spinner slots have no gaps
                // where languages were skipped.
                index++;
            }
        }
        return actualIndex;
    }

    /**
     * Rebuilds both HTML texts, passing the chosen option as isDark so its bullets are bold while
     * the other option stays plain.
     */
    private void setOptionsText(boolean isOnline) {


        String textOnline = getOnlineText(spaceNeededDuringInstallation,spaceNeededAfterInstallation,isOnline);
        String textOffline = getOfflineText(spaceNeededDuringInstallation,spaceNeededAfterInstallation,!isOnline);

        // Null base URL and empty history URL: the content is inline HTML whose styles are all
        // inline.
        webviewOnline.loadDataWithBaseURL(null, textOnline, "text/html", "utf-8", "");

        webviewOffline.loadDataWithBaseURL(null, textOffline, "text/html", "utf-8", "");

    }

    private void assignControls(DownloadInfo fakeData) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int screenHeight = dm.heightPixels;
        float scale = dm.density;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



        createWebviewOnline();
        createWebviewOffline();
        buttonDownloadStart = this.findViewById(R.id.button_download_start);
        buttonDownloadCancel = this.findViewById(R.id.button_download_cancel);
        textViewPreface = this.findViewById(R.id.textview_download_main_text);
        textTitle = this.findViewById(R.id.textview_download_title);

        languageLabel = this.findViewById(R.id.downloadchooselanguagelabel);
        languageSpinner = this.findViewById(R.id.downloadlanguageSpinner);

        // Cancel only notifies the callback; unlike start, it doesn't dismiss the dialog here.
        buttonDownloadCancel.setOnClickListener(v -> {
            idownloadDialogPostProcess.downloadDialogPostProcessCancel();
        });

        downloadRadioGroup = (RadioGroup) this.findViewById(R.id.downloadRadioGroup);
        radioButtonOnline = (RadioButton)this.findViewById(R.id.radioButtonOnline);
        radioButtonOffline = (RadioButton)this.findViewById(R.id.radioButtonOffline);
        // Online is the default choice, so it stays selected when the offline option is disabled
        // below.
        radioButtonOnline.setChecked(true);

        radioButtonOnline.setOnClickListener(v->{
            setOptionsText(true);
        });

        radioButtonOffline.setOnClickListener(v->{
            setOptionsText(false);
        });

        // With too little space the offline button can't be checked; the offline web view's touch
        // handler makes the same check.
        if (SpaceChecker.notEnoughSpaceOnDevice(fakeData))
        {
            radioButtonOffline.setEnabled(false);
        }

        buttonDownloadStart.setOnClickListener(v -> {
            int selectedId = downloadRadioGroup.getCheckedRadioButtonId();
            // Looks up the checked button by id and compares by reference; any result other than
            // the online button starts the offline path with the DownloadInfo's update operations.
            RadioButton checkedRadiobutton = (RadioButton) this.findViewById(selectedId);

            if (checkedRadiobutton== radioButtonOnline)
            {
                idownloadDialogPostProcess.downloadDialogPostProcessStartOnline();
            }
            else {
                idownloadDialogPostProcess.downloadDialogPostProcessStartOffline(fakeData.getUpdateOperations());

            }
            dismiss();
        });

        boolean enableLanguageSelection = supportedLanguages.size() > 1;
        DownloadType downloadType = fakeData.getDownloadType();
        // The spinner is shown only when at least two languages are offered (device language plus
        // en), and never for updates, resumed downloads or the demo version.
        boolean makeItVisible = ((enableLanguageSelection) && !(downloadType == DownloadType.UPDATE) && !(downloadType == DownloadType.CONTINUI_DOWNLOAD) && !(VersionService.isDemoVersion()));

        if (makeItVisible) {
            languageLabel.setVisibility(View.VISIBLE);
            languageSpinner.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the two views take in the layout.
            languageLabel.setVisibility(View.INVISIBLE);
            languageSpinner.setVisibility(View.INVISIBLE);
        }
    }

    private void createWebviewOffline() {
        webviewOffline = this.findViewById(R.id.webview_download_message_offline);
        WebSettings webSettingsOffline = webviewOffline.getSettings();
        webSettingsOffline.setTextSize(WebSettings.TextSize.SMALLER);
        // Touching the offline text selects offline, unless the space check fails; returning false
        // leaves the event to the WebView so it can still scroll.
        webviewOffline.setOnTouchListener((View v, MotionEvent event)->{
            if (SpaceChecker.notEnoughSpaceOnDevice(downloadInfo))
                return false;

            radioButtonOffline.setChecked(true);
            setOptionsText(false);
            return false;
        });
    }

    private void createWebviewOnline() {
        webviewOnline = this.findViewById(R.id.webview_download_message_online);

        WebSettings webSettingsOnline = webviewOnline.getSettings();
        webSettingsOnline.setTextSize(WebSettings.TextSize.SMALLER);
        // Touching the online text selects online and rebolds both texts; returning false lets the
        // WebView handle the touch as usual.
        webviewOnline.setOnTouchListener((View v, MotionEvent event)->{
            radioButtonOnline.setChecked(true);
            setOptionsText(true);
            return false;
        });


    }



    private String getOfflineText(float spaceNeededDuringInstallation, float spaceNeededAfterInstallation, boolean isOnline) {
        // A red warning goes in front when space is short, while the bullets below stay in
        // colorBlack.
        String addHtml = (SpaceChecker.notEnoughSpaceOnDevice(downloadInfo))? "<p><div style=\"color: " + colorRef + ";\">not enough space on device</div></p>":"";

        StringBuilder sb = new StringBuilder();
        sb.append(addHtml);
        sb.append("<ul>\n");
        sb.append(getTextList(spaceNeededDuringInstallation,spaceNeededAfterInstallation,colorBlack,"offlinedesc",isOnline));
        sb.append("</ul>\n");
        return sb.toString();
    }

    private String getOnlineText(float spaceNeededDuringInstallation, float spaceNeededAfterInstallation, boolean isOnline) {


        StringBuilder sb = new StringBuilder();
        sb.append("<ul>\n");
        sb.append(getTextList(spaceNeededDuringInstallation,spaceNeededAfterInstallation,colorBlack,"onlinedesc",isOnline));

        sb.append("</ul>\n");
        return sb.toString();
    }

    /**
     * Looks up key plus the app language and fills in the space placeholder. Each segment from a
     * split on newline followed by a dash becomes a list item in the given colour, bold when
     * isDark. Example: "A\n-B\n-C" gives the three items A, B and C; a leading dash on the first
     * segment stays in its text.
     */
    private String getTextList(float spaceNeededDuringInstallation, float spaceNeededAfterInstallation, String color, String key,boolean isDark) {
        String text = translateText(key);

        String substituteText = substituteVariables(text, spaceNeededDuringInstallation, spaceNeededAfterInstallation);

        List<String> bulletPoints = Arrays.asList(substituteText.split("\\n-"));


        StringBuilder sb = new StringBuilder();
        for (String line: bulletPoints
        ) {
            String style = "style=\"color: " + color + ";\"";
            if (isDark)
                line = "<b>" + line + "</b>";
            sb.append("<li " + style + "><span " + style + ">" + line + "</span></li>\n");

        }
        return sb.toString();
    }

    private String substituteVariables(String text, float spaceNeededDuringInstallation, float spaceNeededAfterInstallation) {


        // Only the after-installation placeholder is replaced, using the float's default text
        // form, so 700 becomes "700.0".
        return text
                .replace("${spaceneededafterinstallation}",spaceNeededAfterInstallation+"");

    }

    /**
     * Picks the question by download type; for any type other than resume or update it also writes
     * a fixed image extension value into appProperties as a side effect.
     */
    private String getQuestion(DownloadType downloadType) {
        String question ="";
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD)
        {
            question = getStringResourceByName("frageresume_" + appProperties.getAppLanguage());
        }
        else if (downloadType == DownloadType.UPDATE)
        {
            question = getStringResourceByName("frageupdate_" + appProperties.getAppLanguage());
        }
        else {
            question = getStringResourceByName("fragetransfer_" + appProperties.getAppLanguage());
            appProperties.setsImageExtension("noch keine");

        }

        return question;
    }

    private String translateText(String key) {
        String text = getStringResourceByName(key+"_" + appProperties.getAppLanguage());
        // Carriage returns are dropped so CRLF line ends don't stop the newline-dash split in
        // getTextList.
        text = text.replace("\r","");
        return text;
    }

    private String surroundText(String text, String tag) {
        return tag + text + tag;
    }

    public String getStringResourceByName(String name) {

        return  ResourceHelper.getStringResourceByName(context,name);
    }

    // get title depending on usecase
    private String getTitle(DownloadType downloadType) {
        String title;
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD) {
            title = getStringResourceByName("t3_" + appProperties.getAppLanguage());
        } else if (downloadType == DownloadType.UPDATE) {
            title = getStringResourceByName("t1_" + appProperties.getAppLanguage());
        } else {
            title = getStringResourceByName("t2_" + appProperties.getAppLanguage());
        }
        return title;
     }
    // retrieve list of supported languages
    public List<String> supportedLanguages(String locale) {
        List<String> result;
        if ((locale.equals("en")) || (locale.equals("de"))) {
            // no additional language selection
            result = Collections.emptyList();
        }
        else {
            if (AppProperties.getInstance().getSupportedLanguages().contains(locale)) {
                // make device language available - otherwise always english
                result = new ArrayList<>(Arrays.asList(locale,"en"));
            } else {
                result = new ArrayList<>(Arrays.asList("en"));
            }
        }
        return result;
    }

}

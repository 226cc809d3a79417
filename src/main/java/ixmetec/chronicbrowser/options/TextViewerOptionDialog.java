/*
 * Builds and shows a dialog where the user picks text size, font and color scheme for the text
 * viewer, with a WebView preview that re-renders a fixed Latin sample each time a choice changes.
 * The constructor inflates the layout, fills labels and spinner adapters from language-suffixed
 * resources, then copies the saved options into the currentTextSize, currentTextColorType and
 * currentFontName fields and into the controls. That order matters because updateSampleText reads
 * those three fields. Spinner listeners and one shared toggle listener keep the fields in step
 * with the controls. On save the fields go back into the shared TextViewerOptions, are persisted
 * through OptionHandler, and the active view is refreshed.
 */
package ixmetec.chronicbrowser.options;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextViewerHelper;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.viewstate.ViewState;
import ixmetec.chronicbrowser.viewstate.ViewType;

public class TextViewerOptionDialog {

    View mView;
    Button cancelTimelineOptions;
    Button saveTimelineOptions;
    Context context;
    OptionHandler optionHandler;

    private TextView labelDefaultTextSize;
    private Spinner textSizeSpinner;
    private Spinner texttypeSpinner;
    private RadioGroup textColorGroup;
    private WebView sampleTextView;
    private TextViewerOptions textviewerOptions;
    private String currentFontName;
    private FontManager fontManager;
    OptionDialogPostProcess optionDialogPostProcess;
    /**
     * Link color as a hex string, passed into the preview's HTML styling alongside the text color.
     */
    private String linkColor;
    /**
     * Text viewer text size from R.dimen.textviewer_textsize, converted to pixels by
     * Resources.getDimension once in the constructor.
     */
    private final float defaultTextSize;


    /**
     * Fixed sample text shown in the preview; updateSampleText styles it again with the chosen
     * font and colors on every change.
     */
    private String belloGallica = "Gallia est omnis divisa in partes tres, quarum " +
            "unam incolunt Belgae, aliam Aquitani, tertiam, qui ipsorum lingua Celtae, " +
            "nostra Galli appellantur. Hi omnes lingua, institutis, legibus inter se " +
            "differunt. Gallos ab Aquitanis Garumna flumen, a Belgis Matrona et Sequana " +
            "dividit. Horum omnium fortissimi sunt Belgae, propterea quod a cultu atque " +
            "humanitate provinciae longissime absunt, minimeque ad eos mercatores saepe " +
            "commeant atque ea quae ad effeminandos animos pertinent important, proximique " +
            "sunt Germanis, qui trans Rhenum incolunt, quibuscum continenter bellum gerunt. " +
            "Qua de causa Helvetii quoque reliquos Gallos virtute praecedunt, quod fere " +
            "cotidianis proeliis cum Germanis contendunt, cum aut suis finibus eos prohibent " +
            "aut ipsi in eorum finibus bellum gerunt. Eorum una pars, quam Gallos obtinere " +
            "dictum est, initium capit a flumine Rhodano, continetur Garumna flumine, Oceano, " +
            "finibus Belgarum, attingit etiam ab Sequanis et Helvetiis flumen Rhenum, vergit " +
            "ad septentriones. Belgae ab extremis Galliae finibus oriuntur, pertinent ad " +
            "inferiorem partem fluminis Rheni, spectant in septentrionem et orientem solem. " +
            "Aquitania a Garumna flumine ad Pyrenaeos montes et eam partem Oceani, quae est " +
            "ad Hispaniam, pertinet; spectat inter occasum solis et septentriones.";

    /**
     * Working copies of the user's choices while the dialog is open; they reach TextViewerOptions
     * only when save is pressed, so cancel leaves the stored options as they were.
     */
    private TextColorType currentTextColorType;
    private ToggleButton textNormal;
    private ToggleButton textSepia;
    private ToggleButton textDark;
    private InteractActivityNew interactActivityNew;
    private OptionsSize5 currentTextSize;

    /**
     * Makes the three toggle buttons behave as a single-choice group; the same listener instance
     * is attached to all three.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        // Set while this listener changes other buttons' checked state, because each setChecked
        // call re-enters this same listener; without it the unchecking below would recurse and
        // overwrite currentTextColorType.
        boolean avoidRecursions = false;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (avoidRecursions)
                return;
            avoidRecursions = true;
            // The color type follows the tapped button even when it is being unchecked; in that
            // case it is the button already active, so the type does not change.
            switch (buttonView.getId()) {
                case R.id.text_dark:
                    currentTextColorType = TextColorType.DARK;
                    break;
                case R.id.text_normal:
                    currentTextColorType = TextColorType.NORMAL;
                    break;
                case R.id.text_sepia:
                    currentTextColorType = TextColorType.SEPIA;
                    break;


            }
            updateSampleText();
            // Tapping the already checked button unchecks it, and re-checking keeps one scheme
            // always selected. Example: NORMAL is checked and the user taps NORMAL, so isChecked
            // is false, NORMAL is checked again and the type stays NORMAL.
            if (!isChecked) {
                buttonView.setChecked(true);
                avoidRecursions = false;
                return;
            }
            buttonView.setChecked(true);
            // Example: NORMAL is checked and the user taps SEPIA, so the type becomes SEPIA and
            // NORMAL is unchecked here. Only the first other checked button is cleared, which is
            // enough while at most one button is checked at a time.
            if (buttonView != textNormal && textNormal.isChecked()) {
                textNormal.setChecked(false);
            } else if (buttonView != textSepia && textSepia.isChecked()) {
                textSepia.setChecked(false);
            } else if (buttonView != textDark && textDark.isChecked()) {
                textDark.setChecked(false);
            }
            avoidRecursions = false;
        }
    };

    /**
     * Field assignment must come before the three setup calls: assignResources reads context and
     * fontManager, assignLabelTexts needs the inflated views, and setControlValues needs
     * textviewerOptions.
     */
    public TextViewerOptionDialog(OptionDialogPostProcess optionDialogPostProcess, OptionHandler optionHandler, FontManager fontManager, InteractActivityNew interactActivityNew, Resources resources) {
        this.optionHandler = optionHandler;
        this.context = optionDialogPostProcess.getContext();
        this.optionDialogPostProcess = optionDialogPostProcess;
        this.fontManager = fontManager;
        textviewerOptions = OptionHandler.getTextviewerOptions();
        this.interactActivityNew = interactActivityNew;
        defaultTextSize = resources.getDimension(R.dimen.textviewer_textsize);
        // Converted once to a hex string, the form the preview's HTML styling takes.
        linkColor = TextViewerHelper.getHexTextColor(context.getResources().getColor(R.color.text_link_color));
        assignResources();
        assignLabelTexts();
        setControlValues();
    }

    public void assignResources() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.textvieweroptionsdialog, null);
        labelDefaultTextSize = (TextView) mView.findViewById(R.id.labelDefaultTextSize);
        textSizeSpinner = (Spinner) mView.findViewById(R.id.defaultTextSizeSpinner);
        sampleTextView = (WebView) mView.findViewById(R.id.textvieweroptions_textsample);
        texttypeSpinner = (Spinner) mView.findViewById(R.id.textTypeSpinner);
        textColorGroup = (RadioGroup) mView.findViewById(R.id.textcolor);
        // The font spinner's position is used as an index into fontManager.fontNames(), so the
        // adapter must list fonts in that same order.
        texttypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                currentFontName = fontManager.fontNames()[position];
                updateSampleText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the saved font name is used again.
                currentFontName = textviewerOptions.getFontName();
            }
        });

        textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Spinner positions map to OptionsSize5 by ordinal, so the size array resource
                // must list its entries in enum order and have no more entries than the enum has
                // constants.
                currentTextSize = OptionsSize5.values()[position];
                updateSampleText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                currentTextSize = textviewerOptions.getTextSize();
            }
        });
        textNormal = (ToggleButton) mView.findViewById(R.id.text_normal);
        textSepia = (ToggleButton) mView.findViewById(R.id.text_sepia);
        textDark = (ToggleButton) mView.findViewById(R.id.text_dark);


        // Because one listener serves all three toggles, its recursion flag also covers changes
        // made from any of them.
        textNormal.setOnCheckedChangeListener(toggleListener);
        textSepia.setOnCheckedChangeListener(toggleListener);
        textDark.setOnCheckedChangeListener(toggleListener);
        // The layout checks it already, so the toggle listener does not fire before setControlValues
        // has set the values that the preview needs.
        textNormal.setChecked(true);

        textColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                System.out.println("stop !");
            }
        });


        // Click handlers for these buttons are attached in showDialog, once the dialog they
        // dismiss exists.
        cancelTimelineOptions = (Button) mView.findViewById(R.id.cancelTextViewerOptions);
        saveTimelineOptions = (Button) mView.findViewById(R.id.saveTextViewerOptions);
    }

    /**
     * Rebuilds the whole preview from the three current fields, so all of them must be non-null
     * when it runs. Text zoom is a percentage: a size factor of 1.25 gives 125, and the int cast
     * truncates, so 1.333 gives 133. Background and text color come from the color type, and the
     * font file name comes from fontManager.
     */
    private void updateSampleText() {
        sampleTextView.getSettings().setTextZoom((int) (100 * currentTextSize.getSizeFactor()));
        sampleTextView.setBackgroundColor(TextViewerHelper.getBackgroundColor(context, currentTextColorType));
        String textcolor = TextViewerHelper.getHexTextColor(context, currentTextColorType);
        String newHTMLText = HtmlManipulator.addGlobalStyling(belloGallica, fontManager.getFilename(currentFontName), textcolor, linkColor);
        // Base and history URLs are empty; the content is passed inline with its MIME type and
        // encoding.
        sampleTextView.loadDataWithBaseURL("", newHTMLText, "text/html", "utf-8", "");
    }

    /**
     * Every string and array is looked up by a name built from a base key plus the app language,
     * so each language needs its own resources under those names.
     */
    public void assignLabelTexts() {
        String language = AppProperties.getInstance().getAppLanguage();

        String textSizeTextViewLabel = MainActivityHelperClass.getStringResourceByName("textsizeintextview_" + language);

        labelDefaultTextSize.setText(textSizeTextViewLabel);

        int textsizeId = MainActivityHelperClass.getResourceIdArray("size5array_" + language);

        ArrayAdapter<CharSequence> actSpinnerAdapter = ArrayAdapter.createFromResource(
                context, textsizeId, android.R.layout.simple_spinner_item);
        textSizeSpinner.setAdapter(actSpinnerAdapter);

        FontListAdapter fontListAdapter = new FontListAdapter(context, fontManager);
        texttypeSpinner.setAdapter(fontListAdapter);

        // The save and cancel captions reuse the map options dialog's string keys.
        String saveTitle = MainActivityHelperClass.getStringResourceByName("saveMapOptions_" + language);
        String resetTitle = MainActivityHelperClass.getStringResourceByName("cancelMapOptions_" + language);

        cancelTimelineOptions.setText(resetTitle);
        saveTimelineOptions.setText(saveTitle);
    }

    /**
     * Loads the saved options first into the working fields, then into the controls, and finally
     * draws the preview from them.
     */
    public void setControlValues() {
        currentTextSize = textviewerOptions.getTextSize();
        currentTextColorType = textviewerOptions.getTextColorType();
        currentFontName = textviewerOptions.getFontName();
        textSizeSpinner.setSelection(currentTextSize.ordinal());
        setRadioButton(currentTextColorType);
        // getPos maps the saved name back to the spinner position that fontNames() indexes.
        texttypeSpinner.setSelection(fontManager.getPos(currentFontName));
        updateSampleText();
    }

    /**
     * Sets both the selected and the checked state. Checking a button fires the toggle listener,
     * which unchecks the others, so the current* fields must be set before this runs.
     */
    private void setRadioButton(TextColorType textColorType) {
        // Clearing the selected state first leaves only the chosen button marked as selected.
        textNormal.setSelected(false);
        textSepia.setSelected(false);
        textDark.setSelected(false);
        // A type matching none of the three branches, null included, leaves every button
        // unselected and changes no checked state.
        if (textColorType == TextColorType.NORMAL) {
            textNormal.setSelected(true);
            textNormal.setChecked(true);
        } else if (textColorType == TextColorType.SEPIA) {
            textSepia.setSelected(true);
            textSepia.setChecked(true);
        } else if (textColorType == TextColorType.DARK) {
            textDark.setSelected(true);
            textDark.setChecked(true);
        }
    }

    /**
     * Returns the index that the density value reports for itself.
     */
    public int getDensityIndex(TIMELINEDENSITY timelineDensity) {
        return timelineDensity.getIndex();
    }

    /**
     * Each call builds a new AlertDialog around the same inflated view and rebinds both buttons to
     * it; viewState decides which screen is refreshed after saving.
     */
    public void showDialog(final ViewState viewState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        String language = AppProperties.getInstance().getAppLanguage();
        String mapOptionTitle = MainActivityHelperClass.getStringResourceByName("optionstextviewer_" + language);


        dialogBuilder.setTitle(mapOptionTitle);

        dialogBuilder.setView(mView);
        final AlertDialog mDialog = dialogBuilder.create();
        mDialog.show();

        cancelTimelineOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        saveTimelineOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into the shared options object from OptionHandler, then persists it, runs
                // the caller's post-processing and refreshes the view, in that order so the
                // refresh sees the saved values.
                TextViewerOptions textviewerOptions = OptionHandler.getTextviewerOptions();
                // Size is read from the spinner position rather than from currentTextSize, using
                // the same ordinal mapping as the spinner listener.
                textviewerOptions.setTextSize(OptionsSize5.values()[textSizeSpinner.getSelectedItemPosition()]);
                textviewerOptions.setTextColorType(currentTextColorType);
                textviewerOptions.setFontName(currentFontName);
                optionHandler.saveTextviewerOptions();
                optionDialogPostProcess.optionDialogPostProcess();
                // Only CHRONOLOGY refreshes the chronology; TEXTVIEWER and every other view type
                // refresh the text viewer text.
                if (viewState.getViewType() == ViewType.TEXTVIEWER) {
                    interactActivityNew.refreshTextViewerText();
                } else if (viewState.getViewType() == ViewType.CHRONOLOGY) {
                    interactActivityNew.refreshChronology();
                } else
                    interactActivityNew.refreshTextViewerText();
                mDialog.dismiss();

            }
        });
    }


}

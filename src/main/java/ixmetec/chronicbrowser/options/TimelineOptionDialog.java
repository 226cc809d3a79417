/*
 * Builds and shows the timeline options dialog, covering text size, phase size, density, and the
 * watermark and quick-text switches. The constructor inflates the layout, sets language-specific
 * labels and spinner adapters, then selects each control from the values held by OptionHandler. No
 * working copy is kept: the controls hold the choices until save. Save writes switch and spinner
 * values back through OptionHandler and TimelineOptions, persists both option groups and runs the
 * caller's post-processing, while cancel only dismisses.
 */
package ixmetec.chronicbrowser.options;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.density.TimelineDensityHelper;

public class TimelineOptionDialog {

    View mView;
    private TextView labelTextSizeTimeline;
    private TextView labelPhaseSize;
    private Spinner textSizeTimelineSpinner;
    private Spinner phaseSizeSpinner;
    private TextView labelDensity;
    private TextView labelWatermark;
    private TextView labelQuickviewer;
    private Spinner densitySpinner;
    private Switch watermarkSwitch;
    private Switch quicktextSwitch;
    Button cancelTimelineOptions;
    Button saveTimelineOptions;
    Context context;
    OptionHandler optionHandler;
    OptionDialogPostProcess optionDialogPostProcess;

    /**
     * The three setup calls run in this order because labels and values both need the views found
     * by assignResources.
     */
    public TimelineOptionDialog(OptionDialogPostProcess optionDialogPostProcess, OptionHandler optionHandler) {
        this.optionHandler = optionHandler;
        this.context = optionDialogPostProcess.getContext();
        this.optionDialogPostProcess = optionDialogPostProcess;
        assignResources();
        assignLabelTexts();
        setControlValues();
    }

    public void assignResources() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the AlertDialog built in showDialog later holds it.
        mView = inflater.inflate(R.layout.timelineoptiondialog, null);
        labelTextSizeTimeline = (TextView) mView.findViewById(R.id.labelTextSizeTimeline);
        labelPhaseSize = (TextView) mView.findViewById(R.id.labelPhaseSize);
        labelDensity = (TextView) mView.findViewById(R.id.labelTimelineDensity);
        labelWatermark = (TextView) mView.findViewById(R.id.labelWatermark);
        labelQuickviewer = (TextView) mView.findViewById(R.id.labelQuickviewer);

        textSizeTimelineSpinner = (Spinner) mView.findViewById(R.id.textSizeTimelineSpinner);
        phaseSizeSpinner = (Spinner) mView.findViewById(R.id.phaseSizeSpinner);
        densitySpinner = (Spinner) mView.findViewById(R.id.timelineDensitySpinner);
        watermarkSwitch = (Switch) mView.findViewById(R.id.watermarkSwitch);
        quicktextSwitch = (Switch) mView.findViewById(R.id.quicktextViewerSwitch);
        quicktextSwitch = (Switch) mView.findViewById(R.id.quicktextViewerSwitch);

        cancelTimelineOptions = (Button) mView.findViewById(R.id.cancelTimelineOptions);
        saveTimelineOptions = (Button) mView.findViewById(R.id.saveTimelineOptions);
    }

    /**
     * Labels and arrays are looked up by a base key plus the app language, so every language needs
     * resources under each of these names.
     */
    public void assignLabelTexts() {
        String language = AppProperties.getInstance().getAppLanguage();

        String textSizeTextViewLabel = MainActivityHelperClass.getStringResourceByName("textsizeintextview_" + language);
        String textSizeTimelineTitle = MainActivityHelperClass.getStringResourceByName("textsizeintimeline_" + language);
        String phaseSizeTimelineTitle = MainActivityHelperClass.getStringResourceByName("phasesizeintimeline_" + language);
        String densityTimelineTitle = MainActivityHelperClass.getStringResourceByName("timelinedensity_" + language);
        String watermarkTimelineTitle = MainActivityHelperClass.getStringResourceByName("optionwatermark_" + language);
        String quicktextTitle = MainActivityHelperClass.getStringResourceByName("optionquicktext_" + language);

        labelTextSizeTimeline.setText(textSizeTimelineTitle);
        labelPhaseSize.setText(phaseSizeTimelineTitle);
        labelDensity.setText(densityTimelineTitle);
        labelWatermark.setText(watermarkTimelineTitle);
        labelQuickviewer.setText(quicktextTitle);

        int textsizeId = MainActivityHelperClass.getResourceIdArray("size5array_" + language);
        int textsizeId3 = MainActivityHelperClass.getResourceIdArray("size3array_" + language);
        int density = MainActivityHelperClass.getResourceIdArray("density_" + language);

        ArrayAdapter<CharSequence> actSpinnerAdapter = ArrayAdapter.createFromResource(
                context, textsizeId, android.R.layout.simple_spinner_item);

        ArrayAdapter<CharSequence> densitySpinnerAdapter = ArrayAdapter.createFromResource(
                context, density, android.R.layout.simple_spinner_item);


        ArrayAdapter<CharSequence> actSpinnerAdapter3 = ArrayAdapter.createFromResource(
                context, textsizeId3, android.R.layout.simple_spinner_item);

        // Only the two size adapters get the drop-down item layout; the density adapter keeps its
        // default.
        actSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actSpinnerAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Phase size gets the size5array list and timeline text size the size3array list;
        // TimelineOptions caps the stored positions at 4 and 2 respectively.
        phaseSizeSpinner.setAdapter(actSpinnerAdapter);
        densitySpinner.setAdapter(densitySpinnerAdapter);
        textSizeTimelineSpinner.setAdapter(actSpinnerAdapter3);

        String saveTitle = MainActivityHelperClass.getStringResourceByName("saveMapOptions_" + language);
        String resetTitle = MainActivityHelperClass.getStringResourceByName("cancelMapOptions_" + language);

        cancelTimelineOptions.setText(resetTitle);
        saveTimelineOptions.setText(saveTitle);
    }

    public void setControlValues() {
        // The switches start from the flags OptionHandler currently holds.
        watermarkSwitch.setChecked(optionHandler.isShowWaterMark());
        quicktextSwitch.setChecked(optionHandler.isShowQuicktext());

        TimelineOptions timelineOptions = optionHandler.getTimelineOptions();
        int textSizeTimeline = timelineOptions.getTextSizeTimeline();
        // Spinner positions are the stored ints themselves; for example, a stored phase size of 2
        // selects the third entry.
        textSizeTimelineSpinner.setSelection(textSizeTimeline);
        TimelineOptions timelineOptions2 = optionHandler.getTimelineOptions();
        int phaseSize = timelineOptions2.getPhaseSize();
        phaseSizeSpinner.setSelection(phaseSize);
        TimelineOptions timelineOptions3 = optionHandler.getTimelineOptions();
        // Density is stored as a value rather than a position, so it goes through getIndex to find
        // its spinner position.
        densitySpinner.setSelection(getDensityIndex(timelineOptions3.getTimelineDensity()));
    }

    /**
     * Spinner position for a density value, taken from the index the value reports.
     */
    public int getDensityIndex(TIMELINEDENSITY timelineDensity) {
        return timelineDensity.getIndex();
    }

    /**
     * Each call creates a new dialog around the same view and rebinds both buttons to that dialog.
     */
    public void showDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        String language = AppProperties.getInstance().getAppLanguage();
        String mapOptionTitle = MainActivityHelperClass.getStringResourceByName("optionstitletimeline_" + language);


        dialogBuilder.setTitle(mapOptionTitle);

        dialogBuilder.setView(mView);
        final AlertDialog mDialog = dialogBuilder.create();
        // Transparent window background, so the window draws nothing behind the inflated layout.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                // Updates the in-memory values first, then persists general and timeline options,
                // then runs post-processing, so the post-processing sees the new values.
                TimelineOptions timelineOptions = optionHandler.getTimelineOptions();

                optionHandler.setShowWaterMark(watermarkSwitch.isChecked());
                OptionHandler.setShowQuicktext(quicktextSwitch.isChecked());

                // Positions are stored as plain ints; setTextSizeTimeline and setPhaseSize cap
                // them at 2 and 4.
                timelineOptions.setTextSizeTimeline(Integer.valueOf(String.valueOf(textSizeTimelineSpinner.getSelectedItemPosition())));
                timelineOptions.setPhaseSize(Integer.valueOf(String.valueOf(phaseSizeSpinner.getSelectedItemPosition())));
                // getTimelineDensity maps the position back to a density; setControlValues uses
                // getIndex in the other direction, so both must agree for the saved density to be
                // reselected.
                timelineOptions.setTimelineDensity(TimelineDensityHelper.getTimelineDensity(densitySpinner.getSelectedItemPosition()));
                optionHandler.saveGeneralOptions();
                optionHandler.saveTimelineOptions();
                optionDialogPostProcess.optionDialogPostProcess();
                mDialog.dismiss();

            }
        });
    }


}

/*
 * Builds and shows the world-map options dialog. It inflates the layout, fills labels and spinners
 * with strings chosen by the app language, and preloads the switches and spinners from the
 * MapOptions held by the OptionHandler. On save it writes the control states back into that
 * MapOptions, persists them through the handler, runs the caller's callback and closes the dialog;
 * cancel only closes it. The constructor runs three setup steps in a fixed order, because each
 * later step reads widgets or adapters that an earlier one creates.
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

public class MapOptionDialog {

    Context context;
    OptionHandler optionHandler;
    /**
     * Root view inflated by assignResources; every widget field below is found inside it, so it
     * must exist before any of them is used.
     */
    View mView;

    TextView tvlabelShowEvents;
    TextView tvlabelAmountofEvents;
    TextView tvlabelEventLabelTextSize;
    TextView tvlabelShowGeo;
    TextView tvlabelShowText;
    TextView tvlabelShowCities;
    TextView tvlabelShowRoutes;

    /**
     * These stay null until assignResources fills them from the inflated view.
     */
    Switch switchShowEvents = null;
    Switch switchShowGeo = null;
    Switch switchShowText = null;
    Switch switchShowCities = null;
    Switch switchShowRoutes = null;

    Spinner eventcountSpinner     = null;
    Spinner eventTextSizeSpinner  = null;

    Button cancelMapOptions;
    Button saveMapOptions;
    
    /**
     * Callback run only after a successful save, not after cancel.
     */
    OptionDialogPostProcess optionDialogPostProcess;

    public MapOptionDialog(OptionDialogPostProcess optionDialogPostProcess, Context context, OptionHandler optionHandler) {
        this.context = context;
        this.optionHandler = optionHandler;
        this.optionDialogPostProcess = optionDialogPostProcess;

        // The order matters: assignResources finds the widgets, assignLabelTexts gives the
        // spinners their adapters, and setControlValues then selects positions in those adapters.
        assignResources();
        assignLabelTexts();
        setControlValues();
    }

    /**
     * Each call creates a new AlertDialog around the same inflated view and binds both button
     * listeners to that dialog.
     */
    public void showDialog() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);

        mBuilder.setTitle(MainActivityHelperClass.getStringResourceByName("optionstitleworldmap_" + AppProperties.getInstance().getAppLanguage()));
        mBuilder.setTitle("Map Options");
        mBuilder.setView(mView);
        AlertDialog mDialog = mBuilder.create();
        // A transparent window background lets the layout's own background show in place of the
        // dialog's default frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();

        /*
            This is the event for the cancel button
         */
        cancelMapOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel applies nothing: the MapOptions object is left untouched and the switch
                // changes are dropped.
                mDialog.dismiss();
            }
        });
        /*
            This is the event for the save button
         */
        saveMapOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes straight into the handler's static MapOptions instance, so every holder
                // of it sees the new values.
                MapOptions mapOptions = optionHandler.getMapOptions();

                mapOptions.setShowEvents(switchShowEvents.isChecked());
                mapOptions.setShowTexts(switchShowText.isChecked());
                mapOptions.setShowGeo(switchShowGeo.isChecked());
                mapOptions.setShowCities(switchShowCities.isChecked());
                mapOptions.setShowRoutes(switchShowRoutes.isChecked());

                // The spinner position is the index that MapOptions.getEnumAmountEvents turns into
                // an amount; setControlValues uses the reverse mapping, so the amountofevents_
                // array order must match it.
                mapOptions.setAmoutEvents(MapOptions.getEnumAmountEvents(Integer.valueOf(String.valueOf(eventcountSpinner.getSelectedItemPosition()))));

                int eventTextSize = eventTextSizeSpinner.getSelectedItemPosition();
                // The position is used as an OptionsSize ordinal, so the size3array_ items must
                // list small, normal and large in that order; position 2 gives LARGE.
                mapOptions.setEventLabelTextSize(OptionsSize.values()[eventTextSize]);
                // Values are persisted before the callback runs, so the callback already finds
                // them stored.
                optionHandler.saveMapOptions();
                optionDialogPostProcess.optionDialogPostProcess();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Each label is looked up by appending the app language code to a resource name, so the
     * language chooses the string variant at run time.
     */
    public void assignLabelTexts() {
        String lang = AppProperties.getInstance().getAppLanguage();
        String labelShowEvents = MainActivityHelperClass.getStringResourceByName("labelShowEvents_" + lang);
        String labelShowGeo = MainActivityHelperClass.getStringResourceByName("labelShowGeo_" + lang);
        String labelAmountofEvents = MainActivityHelperClass.getStringResourceByName("labelAmountofEvents_" + lang);
        String labelEventsTextSize = MainActivityHelperClass.getStringResourceByName("labelTextSizeEvents_" + lang);
        String labelShowtext = MainActivityHelperClass.getStringResourceByName("labelShowText_" + lang);
        String labelShowCities = MainActivityHelperClass.getStringResourceByName("labelShowCities_" + lang);
        String labelShowRoutes = MainActivityHelperClass.getStringResourceByName("labelShowRoutes_" + lang);


        tvlabelShowEvents.setText(labelShowEvents);
        tvlabelShowGeo.setText(labelShowGeo);
        tvlabelShowText.setText(labelShowtext);
        tvlabelShowCities.setText(labelShowCities);
        tvlabelShowRoutes.setText(labelShowRoutes);
        tvlabelAmountofEvents.setText(labelAmountofEvents);
        tvlabelEventLabelTextSize.setText(labelEventsTextSize);

        String labelClose = MainActivityHelperClass.getStringResourceByName("saveMapOptions_" + lang);
        String labelHelp = MainActivityHelperClass.getStringResourceByName("cancelMapOptions_" + lang);

        // Spinner entries also come from language-specific string arrays; setting the adapters
        // here is what lets setControlValues select positions afterwards.
        eventcountSpinner.setAdapter(getSimpleSpinnerWithValues(lang, "amountofevents_"));
        eventTextSizeSpinner.setAdapter(getSimpleSpinnerWithValues(lang, "size3array_"));

        cancelMapOptions.setText(labelHelp);
        saveMapOptions.setText(labelClose);
    }

    private ArrayAdapter<CharSequence> getSimpleSpinnerWithValues(String appLanguage, String arrayName) {
        // The array id is resolved by name, e.g. "size3array_" followed by the language code.
        int arrayResourceId = MainActivityHelperClass.getResourceIdArray(arrayName + appLanguage);
        return getSimpleSpinner(arrayResourceId);
    }

    private ArrayAdapter<CharSequence> getSimpleSpinner(int stringsArrayId) {
        // Adapter backed by the given string-array resource
        ArrayAdapter<CharSequence> aa = ArrayAdapter.createFromResource(context, stringsArrayId, android.R.layout.simple_spinner_item);
        // The closed spinner uses simple_spinner_item and the open list uses the drop-down item
        // layout.
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return aa;
    }

    /**
     * Inflates the layout without a parent and caches every label, switch, spinner and button; it
     * must run before the other methods here, since they all dereference these fields.
     */
    public void assignResources() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.mapoptiondialog, null);

        tvlabelShowEvents = mView.findViewById(R.id.labelShowEvents);
        tvlabelAmountofEvents= mView.findViewById(R.id.labelAmountofEvents);
        tvlabelEventLabelTextSize = mView.findViewById(R.id.labelEventsTextSize);
        tvlabelShowGeo = mView.findViewById(R.id.labelShowGeo);
        tvlabelShowText = mView.findViewById(R.id.labelShowText);
        tvlabelShowCities = mView.findViewById(R.id.labelShowCities);
        tvlabelShowRoutes = mView.findViewById(R.id.labelShowRoutes);

        switchShowEvents = mView.findViewById(R.id.showEvents);
        switchShowGeo = mView.findViewById(R.id.showGeo);
        switchShowText = mView.findViewById(R.id.showText);
        switchShowCities = mView.findViewById(R.id.showCities);
        switchShowRoutes = mView.findViewById(R.id.showRoutes);

        eventcountSpinner = mView.findViewById(R.id.eventcountSpinner);
        eventTextSizeSpinner = mView.findViewById(R.id.eventTextSizeSpinner);

        cancelMapOptions = mView.findViewById(R.id.cancelMapOptions);
        saveMapOptions = mView.findViewById(R.id.saveMapOptions);

    }

    /**
     * Mirrors the shared MapOptions into the widgets, so the dialog opens with the last loaded or
     * saved state.
     */
    public void setControlValues() {
        switchShowEvents.setChecked(optionHandler.getMapOptions().isShowEvents());
        switchShowGeo.setChecked(optionHandler.getMapOptions().isShowGeo());
        switchShowCities.setChecked(optionHandler.getMapOptions().isShowCities());
        switchShowRoutes.setChecked(optionHandler.getMapOptions().isShowRoutes());
        switchShowText.setChecked(optionHandler.getMapOptions().isShowTexts());

        // getAmountEvents turns the stored amount into a spinner position, the inverse of
        // getEnumAmountEvents in the save handler.
        int position = MapOptions.getAmountEvents(optionHandler.getMapOptions().getAmoutEvents());
        eventcountSpinner.setSelection(position);


        // The OptionsSize ordinal is the spinner position; NORMAL selects position 1.
        int textpos2 = optionHandler.getMapOptions().getEventLabelTextSize().ordinal();
        eventTextSizeSpinner.setSelection(textpos2);

    }

}

/*
 * Shows a styled dialog that hosts the historical date picker, with labels chosen by the app
 * language, and passes each date the picker produces on to the Context that opened it. The picker
 * is built in onCreate after setContentView, so the views it looks up already exist. It starts at
 * the date held in HistoryState and is limited to a maximum of 2025 and a minimum of -12001.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;

public class DatePickerDialog extends Dialog implements
        DateChangable, android.view.View.OnClickListener {
    public Context context;
    public Dialog d;

    private DateChangable dateChangable;
    private AppProperties appProperties;

    private HistoryDatePicker datePicker;

    public DatePickerDialog(Context context, AppProperties appProperties) {
        super(context, R.style.DatePickerDialogStyle);
        this.context = context;
        // The Context must implement DateChangable, or this cast throws ClassCastException; it
        // receives every chosen date through setDate.
        this.dateChangable = (DateChangable) context;
        this.appProperties=appProperties;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datepicker);
        // Resources are looked up by name with the language appended; the month resource is a
        // semicolon-separated list that is split into the labels for the month wheel.
        String monthShortRes =
                ResourceHelper.getStringResourceByName(context, "monthshort_" + appProperties.getAppLanguage());

        String[] month = monthShortRes.split(";");

        String bc = ResourceHelper.getStringResourceByName(context, "bc_" + appProperties.getAppLanguage());
        String ad = ResourceHelper.getStringResourceByName(context, "ad_" + appProperties.getAppLanguage());

        datePicker = new HistoryDatePicker(this, new HistoryDate(HistoryState.getDate()),
                new HistoryDate(2025), new HistoryDate(-12001), Arrays.asList(month), ad, bc);


    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setDate(HistoryDate historyDate) {
        dateChangable.setDate(historyDate);

    }
}

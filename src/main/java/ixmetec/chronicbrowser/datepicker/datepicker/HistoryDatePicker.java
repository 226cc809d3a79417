/*
 * Drives a set of digit wheels, a month wheel and an era label so the user can pick a year from
 * deep BC to the present. Each digit element reports rollovers and changes back through
 * DateChangeEvents. The picker then rebuilds a HistoryDate from all the wheels, shifts or clamps
 * it, and calls setDate. setDate pushes the date back into every wheel, changes which wheels are
 * visible and forwards the result to the dialog. The elements must receive this picker through
 * setContext before any user change, and the constructor does this before the first setDate.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Datepicker for historical dates; the month picker is only shown for years after MONTH_YEAR_TO_SHOW.
 */

public class HistoryDatePicker implements DateChangeEvents {

    public static final int MONTH_YEAR_TO_SHOW = 1888;
    private HistoryDate maxDate;
    private HistoryDate minDate;

    private final DateChangable dateChangable;
    private List<String> monthes;
    private NumberPicker numberPickerMonth;
    private TextView adbc;

    /**
     * Kept in most-significant-first order; getYearNumber takes the sign from the first non-zero
     * wheel in this order.
     */
    List<HistoryDatePickerElement> numberElements;

    private HistoryDatePickerElement numberPickerMill2;
    private HistoryDatePickerElement numberPickerMill;
    private HistoryDatePickerElement numberPickerCentury;
    private HistoryDatePickerElement numberPickerDecade;
    private HistoryDatePickerElement numberPickerYear;

    private String AD_STRING;
    private String BC_STRING;

    /**
     * @param dateChangable - dialog that receives the chosen date
     * @param from          - startdate of the datepicker
     * @param to            - maximum date a user can choose
     * @param min           - minimum date a user can choose
     */
    public HistoryDatePicker(DatePickerDialog dateChangable, HistoryDate from, HistoryDate to, HistoryDate min, List<String> monthes,
                             String AD_STRING, String BC_STRING) {
        this.dateChangable = dateChangable;
        this.monthes = monthes;
        this.AD_STRING = AD_STRING;
        this.BC_STRING = BC_STRING;

        numberElements = new ArrayList<>();

        numberPickerMill2 = dateChangable.findViewById(R.id.date_mill2);
        numberPickerMill = dateChangable.findViewById(R.id.date_mill);
        numberPickerCentury = dateChangable.findViewById(R.id.date_century);
        numberPickerDecade = dateChangable.findViewById(R.id.date_decade);
        numberPickerYear = dateChangable.findViewById(R.id.date_year);

        numberElements.addAll(Arrays.asList(numberPickerMill2,
                numberPickerMill,
                numberPickerCentury,
                numberPickerDecade,
                numberPickerYear));


        for (HistoryDatePickerElement el :
                numberElements) {
            el.setContext(HistoryDatePicker.this);
        }


        numberPickerMonth = dateChangable.findViewById(R.id.date_month);
        // Month wheel index 0 shows December and index 11 shows January, so the month is 12 minus
        // the index. Wrapping from January into December moves back a year, and wrapping from
        // December into January moves forward a year. For example, turning from index 0 (December
        // 1950) to 11 reads January 1950, which becomes January 1951.
        numberPickerMonth.setOnValueChangedListener((picker, oldVal, newVal) -> {
            HistoryDate newDate = getSelectedHistoryDate();

            if (oldVal == 11 && newVal == 0) {
                newDate.setDate(newDate.getYear()-1,12,newDate.getDay());
            } else if (oldVal == 0 && newVal == 11) {
                newDate.setDate(newDate.getYear()+1,1,newDate.getDay());
            }
            setDate(newDate);
        });


        adbc = dateChangable.findViewById(R.id.date_adbc);

        maxDate = to;
        minDate = min;
        initMonthValues(numberPickerMonth);

        setDate(from);
    }

    /**
     * Keeps the date within minDate and maxDate
     */
    private HistoryDate checkBounds(HistoryDate historyDate) {
        // Above the maximum, the date is replaced by a copy of maxDate shifted by minusYear, and
        // below the minimum by a copy of minDate shifted by addYear. The nested setDate redraws
        // the wheels for the replacement, then the caller carries on with it.
        if (historyDate.isGreaterThen(maxDate)) {
            historyDate = new HistoryDate(maxDate);
            historyDate.minusYear();
            setDate(historyDate);
        }
        if (historyDate.isLessThen(minDate)) {
            historyDate = new HistoryDate(minDate);
            historyDate.addYear();
            setDate(historyDate);
        }
        return historyDate;
    }

    private void initMonthValues(android.widget.NumberPicker numberPicker) {
        // Reverses the passed-in list in place, so index 0 shows the last month; setDate and
        // getSelectedHistoryDate convert with 12 minus the index.
        Collections.reverse(monthes);
        String[] mYears = monthes.toArray(new String[0]);

        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(11);

        numberPicker.setDisplayedValues(mYears);
        numberPicker.setWrapSelectorWheel(true);
    }


    private void setAdState(boolean ad) {
        if (ad) {
            adbc.setText(AD_STRING);
        } else {
            adbc.setText(BC_STRING);
        }
    }

    private void setDate(HistoryDate historyDate) {

        for (HistoryDatePickerElement numberPicker :
                numberElements) {
            numberPicker.setStateFromDate(historyDate);
        }

        //Month
        int monthToSet = 12 - historyDate.getMonth();
        numberPickerMonth.setValue(monthToSet);
        // The wheels are set before the bounds check; a clamped date is redrawn by the nested
        // setDate inside checkBounds.
        historyDate = checkBounds(historyDate);
        showHideElements(historyDate);

        setAdState(historyDate.isAd());
        dateChangable.setDate(historyDate);
    }

    private void showHideElements(HistoryDate historyDate) {
        // Setting INVISIBLE and then GONE leaves the view GONE. The extra millennium wheel appears
        // only at year -10000 or earlier. Months appear only above year 1888, and the AD/BC label
        // only for years up to 300, so 1500 shows neither.
        if (historyDate.getYear() > -10000) {
            numberPickerMill2.setVisibility(View.INVISIBLE);
            numberPickerMill2.setVisibility(View.GONE);
        } else
            numberPickerMill2.setVisibility(View.VISIBLE);

        if (historyDate.getYear()>MONTH_YEAR_TO_SHOW) {
            numberPickerMonth.setVisibility(View.VISIBLE);
            adbc.setVisibility(View.INVISIBLE);
            adbc.setVisibility(View.GONE);
        } else if (historyDate.getYear()>300) {
            numberPickerMonth.setVisibility(View.INVISIBLE);
            numberPickerMonth.setVisibility(View.GONE);

            adbc.setVisibility(View.INVISIBLE);
            adbc.setVisibility(View.GONE);

        } else {
            numberPickerMonth.setVisibility(View.INVISIBLE);
            numberPickerMonth.setVisibility(View.GONE);

            adbc.setVisibility(View.VISIBLE);
        }
    }

    private int getYearNumber (){
        // Stays null until a non-zero wheel is seen, so leading zero wheels don't decide the sign.
        Boolean isPositiv=null;

        int sum=0;
        for (HistoryDatePickerElement numberPicker :
                numberElements) {
            int value=numberPicker.getIntValue();
            if(value!=0 && isPositiv==null)
                isPositiv=value>0;



            int pos= numberPicker.getPosition();
            // Each magnitude is weighted by 10^(position-1); wheels at positions 4, 3, 2 and 1
            // showing 1, 9, 8 and 4 sum to 1984. The compound assignment narrows the double back
            // to int.
            sum+=Math.abs(value)* Math.pow(10,(pos-1));
        }

        // All-zero wheels give year 1 rather than 0, and isPositiv is never read while it is still
        // null.
        if(sum==0)
            return 1;

        if(!isPositiv)
            sum=-sum;


        return sum;

    }
    private HistoryDate getSelectedHistoryDate() {

        int month = 12 - numberPickerMonth.getValue();
        int year = getYearNumber();

        // The day is always 1; only the year and month come from the wheels.
        HistoryDate selectedDate = new HistoryDate(year, month, 1);

        return selectedDate;
    }

    @Override
    public void parentGoUp(int position) {
        // An element at position p reports its carry as p+1, so the step is 10^p; for example, the
        // ones wheel rolling from 9 to 0 moves the year by 10.
        int offset = getMoveStep(position);
        doStep(offset);
    }

    @Override
    public void parentGoDown(int position) {
        int offset = -getMoveStep(position);
        doStep(offset);
    }

    @Override
    public void refresh() {
        // Rereads every wheel and pushes the result back, which keeps all wheels, bounds and
        // visibility consistent after a plain digit change.
        setDate(getSelectedHistoryDate());
    }

    @Override
    public void setYear(int year) {
        setDate(new HistoryDate(year));
    }

    public void doStep(int step) {
        // Reads the wheels as they stand after the triggering turn, so 1989 with its ones wheel
        // moved to 0 reads 1980, and a +10 step gives 1990.
        HistoryDate historyDate = getSelectedHistoryDate();
        historyDate.addYears(step);
        setDate(historyDate);
    }

    public int getMoveStep(int position) {
        int offset = (int) Math.pow(10, position - 1);
        return offset;
    }
}

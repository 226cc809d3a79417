/*
 * A NumberPicker that shows one decimal digit of a signed year; its position (1 for the ones
 * digit) comes from a layout attribute. Its 43-entry wheel holds positive digits below
 * MIDDLE_INDEX and negative digits above it, so the selected index encodes both the digit and the
 * sign. setStateFromDate maps a year to an index, and getIntValue maps the index back. When the
 * user turns the wheel, the listener reports 9-to-0 and 0-to-9 rollovers as carries to the owning
 * DateChangeEvents and then asks it to refresh.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 *  Custom numberpicker to show historical dates
 */

public class HistoryDatePickerElement extends NumberPicker {

    public static final String NULL_YEAR = "-";
    /**
     * Centre of the wheel, showing zero, or "-" on the ones wheel; lower indices mean a positive
     * digit and higher indices a negative one.
     */
    public static final int MIDDLE_INDEX = 21;
    private DateChangeEvents dateChangeEvents;

    public HistoryDatePickerElement(Context context) {
        super(context);
    }

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public HistoryDatePickerElement(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HistoryDatePickerElement ,0 ,0);
        try {
            // The position is read before initNumberValues because the wheel labels depend on it;
            // it is -1 when the attribute is absent.
            position = arr.getInteger(0, -1);

        } finally {
            arr.recycle();
        }

        initNumberValues();

        OnValueChangeListener valueChangeListener=getOnValueChangedListener();

        setOnValueChangedListener(valueChangeListener);

    }

    public HistoryDatePickerElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /*
     * Information for the parent, that the parent needs to
     * count up or down
     */
    public OnValueChangeListener getOnValueChangedListener(){
        return new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Labels are compared rather than indices, because each digit appears several
                // times on the wheel.
                String oldValue=getDisplayedValues()[oldVal];
                String newValue=getDisplayedValues()[newVal];

                checkNullYear(oldVal, newValue);

                boolean isPositiv=isPositivElement();

                // In the positive half, turning from 9 to 0 counts up and needs a carry; in the
                // negative half the same turn means the opposite, so the direction is swapped.
                if (oldValue.equals("9") && newValue.equals("0")) {
                    if(isPositiv)
                        dateChangeEvents.parentGoUp(position + 1);
                    else
                        dateChangeEvents.parentGoDown(position+1);

                }

                if (oldValue.equals("0") && newValue.equals("9")) {
                    if(isPositiv)
                        dateChangeEvents.parentGoDown(position + 1);
                    else
                        dateChangeEvents.parentGoUp(position + 1);

                }
                // Runs after any carry so the owner rereads all wheels.
                dateChangeEvents.refresh();
            }
        };

    }

    /**
     * If the null year is selected, the year is set to 1 BC or 1 AD depending on the previous value<p>
     */
    public void checkNullYear(int oldVal, String newValue) {
        // Only the ones wheel shows NULL_YEAR. Arriving from the positive half sets 1 BC (-1), and
        // arriving from the negative half sets 1 AD.
        if(newValue.equals(NULL_YEAR)){
            if(oldVal<MIDDLE_INDEX)
                dateChangeEvents.setYear(-1);
            else
                dateChangeEvents.setYear(1);
        }
    }

    public int getIntValue() {
        Integer value=Integer.valueOf(getDisplayedValues()[getValue()]);

        boolean p=isPositivElement();

        return (p)? value :- value;
    }

    public boolean isPositivElement() {

        return getValue()<MIDDLE_INDEX;
    }


    public void setContext(DateChangeEvents dateChangeEvents) {
        this.dateChangeEvents = dateChangeEvents;
    }

    private List<String> getPickerValues() {
        // Outward from the middle index, each side counts 1 to 9, 0, 1 to 9, 0, 1. The inner run
        // serves years with no higher digits and the outer run the rest.
        return Arrays.asList("1", "0", "9", "8", "7", "6", "5", "4", "3", "2",
                "1", "0", "9", "8", "7", "6", "5", "4", "3", "2", "1", (position == 1) ? "-" : "0",
                "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "0", "1");
    }



    private void initNumberValues() {
        List<String> numbers = getPickerValues();

        String[] mDecades = numbers.toArray(new String[0]);

        setDisplayedValues(mDecades);

        setMinValue(0);
        setMaxValue(numbers.size() -1);
        setWrapSelectorWheel(true);

    }

    public void setStateFromDate(HistoryDate historyDate) {
        // Year 5 at position 1 fits in one digit, so it maps to index 21-5=16 ("5"). Year 15 at
        // position 1 maps to the outer band at 11-5=6. Year -15 maps to 21+10+5=36 ("5"), which
        // isPositivElement reads as negative.
        boolean posValue = (historyDate.getYear() >= 0);
        boolean noSmall = noZerosBefore(historyDate.getYear());

        int value= getDigit(historyDate.getYear(),position);

        if(posValue){
            if(noSmall){
                // A zero digit in a small year lands on the middle index, for example year 5 at
                // position 2.
                int index = MIDDLE_INDEX - value;
                setValue(index);
            }
            else{
                int index = MIDDLE_INDEX - 10 - (value);
                setValue(index);
            }
        }
        else{
            if(noSmall){
                setValue(MIDDLE_INDEX +        value);
            }
            else{
                setValue(MIDDLE_INDEX+10+value);
            }
        }
    }

    /*
      Check, if the current historydate is a 'small' date
     */
    public boolean noZerosBefore(int year) {
        // True when the year's magnitude is below 10^position; 1984 gives false at position 3 and
        // true at position 4.
        return Math.abs(year) < (int) Math.pow(10, position);
    }

    private int getDigit(int year, int digit) {
        // Divides the chosen digit into the ones place, drops any minus sign and keeps the last
        // character; 1984 with digit 3 gives 19, then 9.
        String yearString=Integer.toString(year / (int) Math.pow(10, digit - 1));
        yearString=yearString.replace("-","");
        String s = yearString.substring(yearString.length() - 1, yearString.length());

        int value = Integer.parseInt(s);
        return value;
    }

}

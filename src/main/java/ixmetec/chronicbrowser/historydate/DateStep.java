package ixmetec.chronicbrowser.historydate;

/**
 * A step of the timeline grid and zoom markers: a count of years or of months.
 */
public enum DateStep {
    MONTH_1(DateUnit.MONTH, 1),
    MONTH_4(DateUnit.MONTH, 4),
    YEARS_1(DateUnit.YEAR, 1),
    YEARS_5(DateUnit.YEAR, 5),
    YEARS_10(DateUnit.YEAR, 10),
    YEARS_50(DateUnit.YEAR, 50),
    YEARS_100(DateUnit.YEAR, 100),
    YEARS_1000(DateUnit.YEAR, 1000),
    YEARS_5000(DateUnit.YEAR, 5000);

    public enum DateUnit {
        YEAR, MONTH
    }

    private final DateUnit dateUnit;
    private final int anzahl;

    DateStep(DateUnit dateUnit, int anzahl) {
        this.dateUnit = dateUnit;
        this.anzahl = anzahl;
    }

    public DateUnit getDateUnit() {
        return dateUnit;
    }

    public int getAnzahl() {
        return anzahl;
    }
}

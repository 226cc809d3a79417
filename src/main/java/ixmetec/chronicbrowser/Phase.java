/*
 * Holds one timeline phase: title, text, group and visual-group names, a from/to range as two
 * HistoryDate objects, display row, color, precision, two float display-size values, clickable and
 * displayed flags, image, category, row id and wiki id. copy overwrites every field from another
 * Phase and builds fresh date objects, so the two instances never share a HistoryDate. The date
 * getters return the live objects, and there are no date setters, so callers change a phase's
 * range through those returned objects. The day-id and year getters read straight from the two
 * dates.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;

/**
 * Klasse um den Srt der PHase zu speicher
 *
 */
public class Phase implements Serializable {

    /**
     * Java serialization matches this fixed value, so changing it makes Phase objects stored
     * earlier unreadable.
     */
    static final long serialVersionUID = 1L;

    String sPhaseTitle = "";
    String sPhaseText = "";
    String sGroup = "";
    String sVisualGroup = "";
    /**
     * Both dates start as 0,0,0 and are never replaced except by copy; getDateTo and getDateFrom
     * hand out these same objects.
     */
    private HistoryDate dateTo = new HistoryDate(0, 0, 0);
    private HistoryDate dateFrom = new HistoryDate(0, 0, 0);
    private int iDisplayRow = 0;
    int iColor = 0;
    int iprecision = 1;
    float fDarstellungsGroesseBedarfJahrBis = 0;
    float fDarstellungsGroesseBedarfJahrVon = 0;
    boolean b_clickable = true;
    String sImage = "";
    String sCategory = "";
    boolean bDISPLAY_Displayed = false;
    /**
     * No initializer, so a new Phase has row id 0 until setRowid or copy runs.
     */
    long rowid;
    String sWikiID = "";

    /**
     * Kopiere die gegebene Phase in diese Instanz
     *
     * @param ptocopy
     */
    public void copy(Phase ptocopy) {

        // ptocopy must be non-null, and so must its two dates, since their year, month and day are
        // read below. Strings are assigned by reference, which is harmless because String is
        // immutable.
        sPhaseTitle = ptocopy.sPhaseTitle;
        sPhaseText = ptocopy.sPhaseText;
        sGroup = ptocopy.sGroup;
        sVisualGroup = ptocopy.sVisualGroup;
        // A new HistoryDate is built from year, month and day so that later changes to ptocopy's
        // dates do not show up here; only those three values carry over.
        dateTo = new HistoryDate(ptocopy.dateTo.getYear(), ptocopy.dateTo.getMonth(), ptocopy.dateTo.getDay());
        dateFrom = new HistoryDate(ptocopy.dateFrom.getYear(), ptocopy.dateFrom.getMonth(), ptocopy.dateFrom.getDay());
        iDisplayRow = ptocopy.iDisplayRow;
        iColor = ptocopy.iColor;
        iprecision = ptocopy.iprecision;
        fDarstellungsGroesseBedarfJahrBis = ptocopy.fDarstellungsGroesseBedarfJahrBis;
        fDarstellungsGroesseBedarfJahrVon = ptocopy.fDarstellungsGroesseBedarfJahrVon;
        b_clickable = ptocopy.b_clickable;
        sImage = ptocopy.sImage;
        sCategory = ptocopy.sCategory;
        bDISPLAY_Displayed = ptocopy.bDISPLAY_Displayed;
        rowid = ptocopy.rowid;
        sWikiID = ptocopy.sWikiID;

    }

    public String getsVisualGroup() {
        return sVisualGroup;
    }

    public void setsVisualGroup(String sVisualGroup) {
        this.sVisualGroup = sVisualGroup;
    }

    public boolean isBclickable() {
        return b_clickable;
    }

    public void setBclickable(boolean bclickable) {
        this.b_clickable = bclickable;
    }

    public float getfDarstellungsGroesseBedarfJahrBis() {
        return fDarstellungsGroesseBedarfJahrBis;
    }

    public void setfDarstellungsGroesseBedarfJahrBis(float fDarstellungsGroesseBedarfJahrBis) {
        this.fDarstellungsGroesseBedarfJahrBis = fDarstellungsGroesseBedarfJahrBis;
    }

    public float getfDarstellungsGroesseBedarfJahrVon() {
        return fDarstellungsGroesseBedarfJahrVon;
    }

    public void setfDarstellungsGroesseBedarfJahrVon(float fDarstellungsGroesseBedarfJahrVon) {
        this.fDarstellungsGroesseBedarfJahrVon = fDarstellungsGroesseBedarfJahrVon;
    }

    public String getsCategory() {
        return sCategory;
    }

    public void setsCategory(String sCategory) {
        this.sCategory = sCategory;
    }

    public int getiColor() {
        return iColor;
    }

    public void setiColor(int iColor) {
        this.iColor = iColor;
    }

    public int getiDisplayRow() {
        return iDisplayRow;
    }

    public void setiDisplayRow(int iDisplayRow) {
        this.iDisplayRow = iDisplayRow;
    }

    public String getsWikiID() {
        return sWikiID;
    }

    public void setsWikiID(String sWikiID) {
        this.sWikiID = sWikiID;
    }

    public boolean isbDISPLAY_Displayed() {
        return bDISPLAY_Displayed;
    }

    public void setbDISPLAY_Displayed(boolean bDISPLAY_Displayed) {
        this.bDISPLAY_Displayed = bDISPLAY_Displayed;
    }

    public String getsGroup() {
        return sGroup;
    }

    public void setsGroup(String sGroup) {
        this.sGroup = sGroup;
    }

    public int getIprecision() {
        return iprecision;
    }

    public void setIprecision(int iprecision) {
        this.iprecision = iprecision;
    }

    public long getRowid() {
        return rowid;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    public String getsPhaseTitle() {
        return sPhaseTitle;
    }


    public void setsPhaseTitle(String sPhaseTitle) {
        this.sPhaseTitle = sPhaseTitle;
    }

    public String getsPhaseText() {
        return sPhaseText;
    }

    public void setsPhaseText(String sPhaseText) {
        this.sPhaseText = sPhaseText;
    }

    public String getsImage() {
        return sImage;
    }

    public void setsImage(String sImage) {
        this.sImage = sImage;
    }

    /**
     * Returns the stored object itself, so changing it changes this phase's end date.
     */
    public HistoryDate getDateTo() {
        return dateTo;
    }

    public HistoryDate getDateFrom() {
        return dateFrom;
    }

    /**
     * Delegates to the end date, so the result follows any change made through getDateTo.
     */
    public int getDayidTo() {
        return dateTo.getDayId();
    }

    public int getDayidFrom() {
        return dateFrom.getDayId();
    }

    public int getYearfrom() {
        return dateFrom.getYear();
    }

    public int getYearto() {
        return dateTo.getYear();
    }


    @Override
    public String toString() {
        // Lists every field; the two dates are rendered by HistoryDate's own toString.
        return "Phase [sPhaseTitle=" + sPhaseTitle + ", sPhaseText=" + sPhaseText + ", sGroup=" + sGroup
                + ", sVisualGroup=" + sVisualGroup + ", dateTo=" + dateTo + ", dateFrom=" + dateFrom + ", iDisplayRow="
                + iDisplayRow + ", iColor=" + iColor + ", iprecision=" + iprecision
                + ", fDarstellungsGroesseBedarfJahrBis=" + fDarstellungsGroesseBedarfJahrBis
                + ", fDarstellungsGroesseBedarfJahrVon=" + fDarstellungsGroesseBedarfJahrVon + ", b_clickable="
                + b_clickable + ", sImage=" + sImage + ", sCategory=" + sCategory + ", bDISPLAY_Displayed="
                + bDISPLAY_Displayed + ", rowid=" + rowid + ", sWikiID=" + sWikiID + "]";
    }

}

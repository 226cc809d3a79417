/*
 * Mutable holder for one link: its display text, its target value, an excerpt with start and end
 * offsets, an image wiki id and a boolean flag. Each field starts as an empty string, zero or
 * false, so a getter returns null only after a setter was given null.
 */
package ixmetec.chronicbrowser.textviewer;

public class TextLink {
    private String linkAnzeige = "";
    private String linkValue = "";
    private String ausschnitt = "";
    /**
     * The start offset and the end offset of the excerpt are stored independently, and no setter
     * checks that start does not exceed end.
     */
    private int auschnittanfang = 0;
    private int ausschnittende = 0;
    private String imageWikiId = "";
    /**
     * The flag is written through setbChronicaArticelvorhanden and read through
     * isbChronicaArticelvorhanden, and it stays false until set.
     */
    private boolean bChronicaArticelvorhanden = false;

    public void setbChronicaArticelvorhanden(boolean bChronicaArticelvorhanden) {
        this.bChronicaArticelvorhanden = bChronicaArticelvorhanden;
    }

    public boolean isbChronicaArticelvorhanden() {
        return bChronicaArticelvorhanden;
    }

    public String getLinkAnzeige() {
        return linkAnzeige;
    }

    public void setLinkAnzeige(String linkAnzeige) {
        this.linkAnzeige = linkAnzeige;
    }

    public String getLinkValue() {
        return linkValue;
    }

    public void setLinkValue(String linkValue) {
        this.linkValue = linkValue;
    }

    public String getAusschnitt() {
        return ausschnitt;
    }

    public void setAusschnitt(String ausschnitt) {
        this.ausschnitt = ausschnitt;
    }

    public int getAuschnittanfang() {
        return auschnittanfang;
    }

    public void setAuschnittanfang(int auschnittanfang) {
        this.auschnittanfang = auschnittanfang;
    }

    public int getAusschnittende() {
        return ausschnittende;
    }

    public void setAusschnittende(int ausschnittende) {
        this.ausschnittende = ausschnittende;
    }

    public String getImageWikiId() {
        return imageWikiId;
    }

    public void setImageWikiId(String imageWikiId) {
        this.imageWikiId = imageWikiId;
    }
}

/*
 * Describes one wiki template: its internal name, a mode string, its name in each language and
 * optional replacement pieces. WikiTemplates creates the instances; it sets sFormat only for
 * "replacewithvalues" entries, sErsatz for "ersatz" entries, and the front and back strings for
 * "formatierung" entries through the four-argument constructor.
 */
package ixmetec.chronicbrowser.textviewer;

import java.util.HashMap;

/**
 * a wiki template is formatted text which is contained in double brackets
 */

class Wikitemplate {
    String sName = "";
    String sErsatzvorne = "";
    String sFunktion = "";
    String sErsatz = "";
    String sFormat = "";
    /**
     * Defaults to false; WikiTemplates sets it only for the Roman-numeral entries.
     */
    boolean bcasesensitive = false;
    String sErsatzhinten = "";
    /**
     * Maps a language code such as "fr" to the template's name in that language.
     */
    HashMap<String, String> hmSprachen = new HashMap<String, String>();

    public Wikitemplate(String sName, String sFunktion) {
        this.sName = sName;
        this.sFunktion = sFunktion;
    }

    public Wikitemplate(String sName, String sFunktion, String sErsatzvorne, String sErsatzhinten) {
        this.sName = sName;
        this.sErsatzvorne = sErsatzvorne;
        this.sErsatzhinten = sErsatzhinten;
        this.sFunktion = sFunktion;
    }

    public boolean isBcasesensitive() {
        return bcasesensitive;
    }

    public void setBcasesensitive(boolean bcasesensitive) {
        this.bcasesensitive = bcasesensitive;
    }

    public String getsFormat() {
        return sFormat;
    }

    public void setsFormat(String sFormat) {
        this.sFormat = sFormat;
    }

    public String getsErsatz() {
        return sErsatz;
    }

    public void setsErsatz(String sErsatz) {
        this.sErsatz = sErsatz;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getsErsatzvorne() {
        return sErsatzvorne;
    }

    public void setsErsatzvorne(String sErsatzvorne) {
        this.sErsatzvorne = sErsatzvorne;
    }

    public String getsErsatzhinten() {
        return sErsatzhinten;
    }

    public void setsErsatzhinten(String sErsatzhinten) {
        this.sErsatzhinten = sErsatzhinten;
    }

    public HashMap<String, String> getHmSprachen() {
        return hmSprachen;
    }

    public void setHmSprachen(HashMap<String, String> hmSprachen) {
        this.hmSprachen = hmSprachen;
    }

    public void addSprache(String code, String name) {
        hmSprachen.put(code, name);
    }

    public String getSprachName(String code) {
        // Returns an empty string, never null, for a language code with no entry.
        return hmSprachen.get(code) != null ? hmSprachen.get(code) : "";
    }

}

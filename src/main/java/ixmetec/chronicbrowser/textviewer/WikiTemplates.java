/*
 * Builds the list of wiki templates the text viewer recognises, with one Wikitemplate per template
 * holding its mode and its name in each supported language. The field starts empty, so init must
 * be called before the list is used, and each call appends the whole set again. Entries keep the
 * order of the add calls, and getRomanNumeral supplies the names of the 24 Roman-numeral entries
 * added at the end.
 */
package ixmetec.chronicbrowser.textviewer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class WikiTemplates {
    /**
     * Filled only by init, in the order of the add calls, so the French "Lang-" entry comes before
     * the generic "lang" one.
     */
    ArrayList<Wikitemplate> alTemplates = new ArrayList<Wikitemplate>();

    public void init() {
        // delete is pure delete, no other transformation
        Wikitemplate voir = new Wikitemplate("Voir", "delete");
        voir.addSprache("fr","Voir");
        alTemplates.add(voir);

        // Registered under the same name in five languages, in the same plain delete mode as Voir.
        Wikitemplate infobox = new Wikitemplate("Infobox", "delete");
        infobox.addSprache("en","Infobox");
        infobox.addSprache("de","Infobox");
        infobox.addSprache("es","Infobox");
        infobox.addSprache("fr","Infobox");
        infobox.addSprache("it","Infobox");
        alTemplates.add(infobox);

        // Names ending in '|' include the parameter separator; this format string refers to the
        // named parameters titre, auteur, année and isbn with a '%' prefix.
        Wikitemplate ouvrage = new Wikitemplate("Ouvrage|", "replacewithvalues");
        ouvrage.setsFormat("%titre (%auteur) de %année. ISBN %isbn");
        ouvrage.addSprache("fr","Ouvrage|");
        alTemplates.add(ouvrage);

        Wikitemplate lienweb = new Wikitemplate("Lien web|", "replacewithvalues");
        lienweb.setsFormat("%titre (%auteur)");
        lienweb.addSprache("fr","Lien web|");
        alTemplates.add(lienweb);

        // This format uses the numbered slot $1 rather than a named parameter.
        Wikitemplate isbn = new Wikitemplate("ISBN", "replacewithvalues");
        isbn.setsFormat("ISBN $1");
        isbn.addSprache("en","ISBN");
        isbn.addSprache("de","ISBN");
        isbn.addSprache("es","ISBN");
        isbn.addSprache("fr","ISBN");
        isbn.addSprache("it","ISBN");
        alTemplates.add(isbn);

        // Four-argument form: formatierung entries carry a front and a back string, here a quote
        // mark with an opening italic tag and a quote mark with a closing one, and the name
        // differs per language.
        Wikitemplate quote = new Wikitemplate("quote", "formatierung", "\"<i>", "\"</i>");
        quote.addSprache("en","Quote");
        quote.addSprache("de","Zitat");
        quote.addSprache("es","cita");
        quote.addSprache("fr","Citation");
        quote.addSprache("it","citazione");
        alTemplates.add(quote);

        // Same mode, with two line breaks added on each side of the quote marks.
        Wikitemplate pullquote = new Wikitemplate("pull quote", "formatierung", "<br><br>\"<i>", "\"</i><br><br>");
        pullquote.addSprache("en","pull quote");
        pullquote.addSprache("de","blockquote");
        pullquote.addSprache("fr","citation bloc");
        alTemplates.add(pullquote);

        // S|, sav| and S-| below share the format "$1 siècle", while -s| adds "av. J.-C." after an
        // "e".
        Wikitemplate s = new Wikitemplate("S|", "replacewithvalues");
        s.setsFormat("$1 siècle");
        s.addSprache("fr","S|");
        alTemplates.add(s);

        Wikitemplate sav = new Wikitemplate("sav|", "replacewithvalues");
        sav.setsFormat("$1 siècle");
        sav.addSprache("fr","sav|");
        alTemplates.add(sav);

        Wikitemplate unité = new Wikitemplate("unité|", "replacewithvalues");
        unité.setsFormat("$1 $2");
        unité.addSprache("fr","unité|");
        alTemplates.add(unité);

        Wikitemplate s1 = new Wikitemplate("S-|", "replacewithvalues");
        s1.setsFormat("$1 siècle");
        s1.addSprache("fr","S-|");
        alTemplates.add(s1);

        Wikitemplate s2 = new Wikitemplate("-s|", "replacewithvalues");
        s2.setsFormat("$1e siècle av. J.-C.");
        s2.addSprache("fr","-s|");
        alTemplates.add(s2);

        Wikitemplate m = new Wikitemplate("m|", "replacewithvalues");
        m.setsFormat("$1e millénaire");
        m.addSprache("fr","m|");
        alTemplates.add(m);

        Wikitemplate m2 = new Wikitemplate("-m|", "replacewithvalues");
        m2.setsFormat("$1e millénaire av. J.?C.");
        m2.addSprache("fr","-m|");
        alTemplates.add(m2);

        Wikitemplate languedutitre = new Wikitemplate("Langue du titre", "delete");
        languedutitre.addSprache("fr","Langue du titre");
        alTemplates.add(languedutitre);

        Wikitemplate termedéfini = new Wikitemplate("terme défini|", "replacewithvalues");
        termedéfini.setsFormat("$1");
        termedéfini.addSprache("fr","terme défini|");
        alTemplates.add(termedéfini);

        // transformation romescher Zahlen
        Wikitemplate roemlang = new Wikitemplate("Ire", "ersatz");
        // The ersatz mode uses a fixed replacement string instead of a format, so "Ire" is
        // replaced by "I".
        roemlang.setsErsatz("I");
        roemlang.addSprache("fr","Ire");
        alTemplates.add(roemlang);

        Wikitemplate blockquote = new Wikitemplate("blockquote", "formatierung", "<br><br>", "<br><br>");
        blockquote.addSprache("en","blockquote");
        blockquote.addSprache("de","blockquote");
        blockquote.addSprache("es","blockquote");
        blockquote.addSprache("fr","blockquote");
        blockquote.addSprache("it","blockquote");
        alTemplates.add(blockquote);

        // The datum mode sets neither a format nor a replacement, so both stay empty strings.
        Wikitemplate date = new Wikitemplate("date", "datum");
        date.addSprache("en","date");
        date.addSprache("de","date");
        date.addSprache("es","date");
        date.addSprache("fr","date");
        date.addSprache("it","date");
        alTemplates.add(date);

        // No format or replacement is set here either; the mode string is the only data this entry
        // carries besides its names.
        Wikitemplate nobr = new Wikitemplate("nobr", "ersatzklammermitparameter");
        nobr.addSprache("en","nobr");
        nobr.addSprache("de","nobr");
        nobr.addSprache("es","nobr");
        nobr.addSprache("fr","nobr");
        nobr.addSprache("it","nobr");
        alTemplates.add(nobr);


        Wikitemplate JULGREGDATUM = new Wikitemplate("JULGREGDATUM", "datum");
        JULGREGDATUM.addSprache("en","JULGREGDATUM");
        JULGREGDATUM.addSprache("de","JULGREGDATUM");
        JULGREGDATUM.addSprache("es","JULGREGDATUM");
        JULGREGDATUM.addSprache("fr","JULGREGDATUM");
        JULGREGDATUM.addSprache("it","JULGREGDATUM");
        alTemplates.add(JULGREGDATUM);

        // Sprachverweis ist je nach Sprache unterschiedlich so dass pro Sprache hier ein Eintrag ist
        // zuerst lang-? dann lang
        Wikitemplate langfr = new Wikitemplate("lang", "sprachverweis_fr");
        // French gets its own entry named "Lang-" with a separate mode; it is added before
        // langother, which also maps fr to "lang", so it comes first in list order.
        langfr.addSprache("fr","Lang-");
        alTemplates.add(langfr);

        Wikitemplate langother = new Wikitemplate("lang", "sprachverweis");
        langother.addSprache("en", "lang");
        langother.addSprache("de", "lang");
        langother.addSprache("es", "lang");
        langother.addSprache("fr", "lang");
        langother.addSprache("it", "lang");
        alTemplates.add(langother);

        // This format uses %c instead of a numbered $ slot.
        Wikitemplate chinois = new Wikitemplate("Chinois", "replacewithvalues");
        chinois.addSprache("fr", "Chinois");
        chinois.setsFormat("%c");
        alTemplates.add(chinois);

        // Roemische Zahlen
        for (int i = 1; i<25;i++) {
            // The loop runs i from 1 to 24, so the names go from "I" to "XXIV"; each numeral is
            // registered for French only, with the format "$0".
            String snumber=getRomanNumeral(i);
            Wikitemplate roemlangnum = new Wikitemplate(snumber, "replacewithvalues");
            roemlangnum.addSprache("fr",snumber);
            roemlangnum.setsFormat("$0");
            roemlangnum.setBcasesensitive(true); // muss case sensitive sein
            alTemplates.add(roemlangnum);
        }
    }



    // Method to convert an integer to Roman Numerals
    public static String getRomanNumeral(int arabic) {
        // Accepts only 1 to 3999; zero, negative numbers and 4000 or more throw
        // UnsupportedOperationException.
        if ((arabic <= 0) || (arabic >= 4000)) {
            throw new UnsupportedOperationException(arabic + " is not a valid Roman numeral.");
        }

        // Map of integer equivalents to Roman numerals
        LinkedHashMap<Integer, String> lhm = new LinkedHashMap<Integer, String>();
        // Keys are inserted in ascending order, and the search below depends on that order.
        lhm.put(1, "I");
        lhm.put(4, "IV");
        lhm.put(5, "V");
        lhm.put(9, "IX");
        lhm.put(10, "X");
        lhm.put(40, "XL");
        lhm.put(50, "L");
        lhm.put(90, "XC");
        lhm.put(100, "C");
        lhm.put(400, "CD");
        lhm.put(500, "D");
        lhm.put(900, "CM");
        lhm.put(1000, "M");

        String roman = "";
        int number = arabic;

        while (number > 0) {
            int div = 0;
            // Try to find the numeric equivalent not greater than
            // the value you're trying to convert to Roman
            for (Map.Entry<Integer, String> mapentry : lhm.entrySet()) {
                // Entries iterate in insertion order, so the last key not greater than number is
                // the largest one that fits; key 1 always fits, so div is never 0 and the loop
                // ends.
                if (mapentry.getKey() <= number) {
                    div = mapentry.getKey();
                }
            }

            // Once a match has been found, append the numeral to the
            // roman string and subtract the arabic number from the number to convert
            roman += lhm.get(div);
            // Trace for 14: 10 adds "X" and leaves 4, then 4 adds "IV" and leaves 0, so the result
            // is "XIV".
            number -= div;
        }
        return roman;
    }

}
